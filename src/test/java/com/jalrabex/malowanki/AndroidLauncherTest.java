/*
 * Starts the launcher under Robolectric, runs what is queued on the main looper, and reads the
 * game's private rendering flag by reflection to check that consent let the game start.
 */
package com.jalrabex.malowanki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    @Test
    public void consentStartsTheGame() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Consent handling may finish on the main thread, so the queue is drained before the flag
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Boolean) ReflectionHelpers.getField(launcher.game, "rendering"));
    }
}
