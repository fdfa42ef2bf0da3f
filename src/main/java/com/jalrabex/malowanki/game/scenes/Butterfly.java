/*
 * Animates one of two menu butterflies, red or blue, which rest at a fixed pose in a design
 * coordinate space and flap their wings now and then. The constructor sets the sprite and rest
 * pose from the colour, starts the idle flutter loop, and can schedule a flight one second later.
 * fly runs a scripted action sequence that leaves the screen, jumps to a re-entry point and glides
 * back to the rest pose. The inProgress flag is shared between fly, flutter and clicked so that
 * idle flapping and clicks wait while a flight runs. render maps the design coordinates onto the
 * current window for each frame.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.jalrabex.malowanki.game.Utils;

import java.util.Random;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Butterfly {
    private int color;
    private boolean inProgress = false;
    private SceneManager manager;
    private MySprite sprite;

    /**
     * These values also form the atlas region suffix, so RED reads "main_menu/butterfly_1" and
     * BLUE reads "main_menu/butterfly_2".
     */
    public static final int RED = 1;
    public static final int BLUE = 2;

    public Butterfly(int color, SceneManager manager, boolean fly) {
        this.color = color;
        this.manager = manager;
        switch (color) {
            case RED:
                sprite = new MySprite(manager.atlas.findRegion("main_menu/butterfly_1", 0));
                sprite.setPosition(505, 637);
                sprite.setRotation(23);
                break;
            case BLUE:
                sprite = new MySprite(manager.atlas.findRegion("main_menu/butterfly_2", 0));
                sprite.setPosition(26, 848);
                sprite.setRotation(-26);
                break;
        }
        if (fly)
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    Butterfly.this.fly();
                }
            }, 1);
        flutter();
    }

    /**
     * Both sequences end with inProgress cleared. moveTo and rotateTo without a duration are
     * instant jumps, used to put the sprite at its off-screen re-entry point.
     */
    private void fly() {
        inProgress = true;
        switch (color) {
            // Red climbs to (274, 887), leaves via the top edge at (374, 1080), re-enters at (724,
            // 513) tilted 38 degrees and glides back to its rest pose (505, 637, 23 degrees).
            case RED:
                sprite.addAction(sequence(parallel(
                        rotateTo(-23, 5f / 3),
                        moveTo(274, 887, 5f / 3),
                        repeat(5, new FrameAnimationAction(manager.atlas.findRegions("main_menu/butterfly_1"), 1f / 3))
                ), repeat(2, new FrameAnimationAction(manager.atlas.findRegions("main_menu/butterfly_1"), 1f / 3)),
                        delay(17f / 12),
                        parallel(
                                moveTo(374, 1080, 1),
                                repeat(3, new FrameAnimationAction(manager.atlas.findRegions("main_menu/butterfly_1"), 1f / 3))
                        ),
                        delay(53f / 24),
                        moveTo(724, 513),
                        rotateTo(38),
                        parallel(
                                moveTo(505, 637, 1),
                                rotateTo(23, 1),
                                repeat(3, new FrameAnimationAction(manager.atlas.findRegions("main_menu/butterfly_1"), 1f / 3))
                        ),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                inProgress = false;
                            }
                        })
                ));
                break;
            // Blue leaves via the top at (160, 1080), re-enters at (-166, 640) past the left edge
            // and glides back to its rest pose (26, 848, -26 degrees).
            case BLUE:
                sprite.addAction(sequence(parallel(
                        moveTo(160, 1080, 5f / 4),
                        rotateTo(-46, 5f / 4),
                        repeat(3, new FrameAnimationAction(manager.atlas.findRegions("main_menu/butterfly_2"), 5f / 12)
                        )),
                        delay(25f / 24),
                        rotateTo(-20),
                        moveTo(-166, 640),
                        parallel(
                                moveTo(26, 848, 5f / 2),
                                rotateTo(-26, 5f / 2),
                                repeat(6, new FrameAnimationAction(manager.atlas.findRegions("main_menu/butterfly_2"), 5f / 12))
                        ),
                        new FrameAnimationAction(manager.atlas.findRegions("main_menu/butterfly_2"), 5f / 12),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                inProgress = false;
                            }
                        })
                ));
                break;
        }
    }

    /**
     * Each round waits 2 to 5 seconds (nextInt(4) + 2). It then plays the wing frames once or
     * twice and schedules the next round from the sequence's final run action, so the loop never
     * stops.
     */
    private void flutter() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // During a flight no idle frames are added; another timed wait is scheduled
                // instead.
                if (inProgress)
                    flutter();
                else {
                    final int color = Butterfly.this.color;
                    // Blue uses 1/1.2 s per frame step and red 1/1.5 s, so blue flaps more slowly
                    // at rest.
                    sprite.addAction(sequence(repeat(random.nextInt(2) + 1, new FrameAnimationAction(manager.atlas.findRegions("main_menu/butterfly_" + color), color == BLUE ? 1f / 1.2f : 1f / 1.5f)),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    flutter();
                                }
                            })));
                }
            }
        }, random.nextInt(4) + 2);
    }

    /**
     * Java runs field initialisers before the constructor body, so random already exists when the
     * constructor calls flutter, even though it is declared below.
     */
    private Random random = new Random();

    public void clicked(int posX, int posY) {
        // hasActions also blocks clicks during an idle flap, so a flight never starts on top of a
        // running flutter sequence.
        if (inProgress || sprite.hasActions())
            return;
        // The hit test uses the sprite's unscaled design position and region size, so posX and
        // posY must already be in that design space.
        if (Utils.inRect(posX, posY, (int) sprite.getX(), (int) sprite.getY(), (int) sprite.getWidth(), (int) sprite.getHeight()))
            fly();
    }

    public void render(SpriteBatch batch) {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        float w = width;
        float h = height;
        // The batch is switched to raw window pixels so the scaling below controls placement
        // directly.
        batch.end();
        Gdx.gl.glViewport(0, 0, width, height);
        batch.getProjectionMatrix().idt().setToOrtho2D(0, 0, w, h);
        batch.getTransformMatrix().idt();
        batch.begin();
        float ratio = w / h;
        // Wide windows scale by height (design height 1000) and centre a 750-unit-wide layout. For
        // 1920x1080, r = 1.08, and red's x 505 maps to (1920 - 810) / 2 + 580 * 1.08 = 1181.4.
        if (ratio > 0.6) {
            float r = h / 1000;
            sprite.act(Gdx.graphics.getDeltaTime());
            sprite.setOrigin(0, 0);
            sprite.setScale(r);
            float off = 750 * r;
            float ox = sprite.getX();
            float oy = sprite.getY();
            // The extra 75 and 35 shift the design origin. The -35/1000 of the height cancels the
            // vertical 35 offset at this scale.
            sprite.setPosition((w - off) / 2 + (ox + 75) * r, h * -35f / 1000 + (oy + 35) * r);
            sprite.render(batch);
            // The design position is put back so the running actions keep working in design
            // coordinates rather than compounding screen offsets.
            sprite.setPosition(ox, oy);
        } else {
            // Tall windows scale by width (design width 600) and centre a 1070-unit-tall layout.
            // For 600x1200, r = 1, so x stays ox and y becomes 65 + oy + 35.
            float r = w / 600;
            sprite.act(Gdx.graphics.getDeltaTime());
            float ox = sprite.getX();
            float oy = sprite.getY();
            sprite.setOrigin(0, 0);
            sprite.setScale(r);
            sprite.setPosition(w * -75f / 600 + (ox + 75) * r, (h - 1070 * r) / 2 + (oy + 35) * r);
            sprite.render(batch);
            sprite.setPosition(ox, oy);
        }
        // Restores the scene viewport and camera so later batch drawing is back in scene
        // coordinates.
        batch.end();
        manager.viewport.update(width, height, true);
        manager.viewport.apply();
        batch.setProjectionMatrix(manager.camera.projection);
        batch.setTransformMatrix(manager.camera.view);
        batch.begin();
    }
}
