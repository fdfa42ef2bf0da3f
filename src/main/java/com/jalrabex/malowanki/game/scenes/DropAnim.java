/*
 * Loops a paint drop animation using scene2d actions that render steps by the frame time. Each
 * cycle plays the drop frames and the drop sound 0.5 s in, in parallel. It then swaps in the
 * static drop and shows the splash, which waits 1.25 s and then shrinks to 0.8 and fades to half
 * alpha over 65/12 ≈ 5.42 s. A 53/6 ≈ 8.83 s delay follows, which outlasts the splash's 6.67 s,
 * before the cycle repeats.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class DropAnim {

    private MySprite drop = new MySprite();
    private MySprite splash;
    private TextureAtlas.AtlasRegion dropStatic;

    public DropAnim(TextureAtlas atlas, int x, int y, String animName, SceneManager manager) {
        // Region names are the animName prefix followed by fixed suffixes.
        splash = new MySprite(atlas.findRegion(animName + "splash"));
        dropStatic = atlas.findRegion(animName + "drop_static");
        drop.addAction(
                forever(
                        sequence(
                                parallel(
                                run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hides the splash at the start of each cycle, since the
                                        // previous cycle left it at half alpha.
                                        splash.setColor(1, 1, 1, 0);
                                    }
                                }),

                                    new FrameAnimationAction(atlas.findRegions(animName + "drop"), 17f / 24)
                                ,
                                        sequence(delay(0.5f),
                                run(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.playSound(manager.dropSound);
                                    }
                                })
                                )
                        ),
                                run(new Runnable() {
                                    @Override
                                    public void run() {
                                        drop.setTexture(dropStatic);
                                        splash.setColor(1, 1, 1, 1);
                                        // Undoes the 0.8 scale left from the previous cycle before
                                        // the new shrink starts.
                                        splash.setScale(1);
                                        splash.addAction(sequence(delay(1.25f),
                                                parallel(scaleTo(0.8f, 0.8f, 65f / 12),
                                                        alpha(0.5f, 65f / 12))));
                                    }
                                }),
                                delay(53f / 6))));
        splash.setColor(1, 1, 1, 0);
        drop.setPosition(x, y);
        splash.setPosition(x, y);
        // Scaling pivots around (42.5, 24.5) rather than the sprite's corner.
        splash.setOrigin(85 / 2f, 49 / 2f);
    }

    public void render(SpriteBatch spriteBatch) {
        // Both sprites are advanced before drawing; the splash is drawn second, so it lies on top
        // of the drop.
        drop.act(Gdx.graphics.getDeltaTime());
        splash.act(Gdx.graphics.getDeltaTime());
        drop.render(spriteBatch);
        splash.render(spriteBatch);
    }
}
