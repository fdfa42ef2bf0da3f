package com.jalrabex.malowanki;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL and its GL thread never draws a frame: libGDX's GL check passes, and
 * pause and destroy do not wait for a frame.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    /**
     * Reporting GL 2.0 support lets the Android backend start without a real context.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    /**
     * Both stay empty because the real ones would wait for a frame that never comes.
     */
    @Implementation
    protected void pause() {
    }

    @Implementation
    protected void destroy() {
    }
}
