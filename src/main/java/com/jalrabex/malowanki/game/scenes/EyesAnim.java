/*
 * Draws blinking eyes whose position and frame sequences depend on the language. render keeps a
 * clock that wraps every 2.5 s and flips count each time it wraps, so single and double blinks
 * alternate. Within a cycle each frame lasts 0.05 s; once the sequence runs out, frame 0 is shown
 * until the next wrap.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class EyesAnim {

    private static final float frameDuration = 0.05f;
    private static final float blinkInterval = 2.5f;
    private int[] blinkFrames;
    private int[] doubleBlinkFrames;
    private int count = 0;
    private int x;
    private int y;
    private TextureAtlas.AtlasRegion[] frames;
    private float time;

    EyesAnim(String language, TextureAtlas atlas) {
        if (language.equals("en")) {
            x = 307;
            y = 638;
            blinkFrames = new int[]{1, 2, 3, 4, 2};
            doubleBlinkFrames = new int[]{1, 2, 3, 1, 2, 3};
        } else {
            x = 318;
            y = 576;
            blinkFrames = new int[]{1, 2, 3, 4, 3, 2, 1};
            // The ten zeros hold frame 0 for 0.5 s between the two blinks.
            doubleBlinkFrames = new int[]{
                    1, 2, 3, 4, 3, 2, 1,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    1, 2, 3, 4, 3, 2, 1
            };
        }
        frames = new TextureAtlas.AtlasRegion[5];
        for (int i = 0; i < 5; i++) {
            frames[i] = atlas.findRegion("eyes_anim", i);
        }
    }


    public void render(SpriteBatch spriteBatch) {
        time += Gdx.graphics.getDeltaTime();
        // Adds the number of whole intervals passed: time 2.6 adds 1, leaves 0.1 and gives frame
        // 2; a pause longer than 5 s adds 2 and leaves count unchanged.
        count += (int) (time / blinkInterval);
        count %= 2;
        time %= blinkInterval;
        int frameNum = (int) (time / frameDuration);
        if (count == 0) {
            spriteBatch.draw(frameNum >= blinkFrames.length ? frames[0] : frames[blinkFrames[frameNum]], x, y);
        } else {
            spriteBatch.draw(frameNum >= doubleBlinkFrames.length ? frames[0] : frames[doubleBlinkFrames[frameNum]], x, y);
        }

    }

}
