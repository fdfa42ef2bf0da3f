/*
 * Draws a colour-picker magnifier: a zoom sprite plus a circle filled with the sampled colour,
 * kept at a cursor clamped to the area given by setDim. The caller sets the area, moves the
 * cursor, supplies the sampled colour and calls startAnim and endAnim around a pick. render
 * advances the sprite's actions each frame and gives the circle the sprite's alpha and scale, so
 * both grow and fade together.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.SceneManager;

public class Picker {

    private SceneManager manager;

    private Pixel pos;

    /**
     * Returned by getCurrentPosition so pos stays private. Callers share this object, and the next
     * call overwrites it.
     */
    private Pixel retpos;

    private int width;
    private int height;

    private TextureRegion texture;
    private MySprite pickerSprite;
    private Color currentColor;

    public Picker(SceneManager manager) {

        this.manager = manager;

        texture = manager.atlas.findRegion("picker_zoom");

        pickerSprite = new MySprite(texture);

        pickerSprite.setColor(1, 1, 1, 0);

        pos = new Pixel();
        retpos = new Pixel();

        currentColor = new Color(1, 1, 1, 0);
    }

    /**
     * Clamps to 0..width and 0..height relative to the area, so x=-5 becomes 0. Both limits stay 0
     * until setDim.
     */
    public void moveCursor(int x, int y) {

        if (x < 0)
            pos.x = 0;
        else if (x > width)
            pos.x = width;
        else
            pos.x = x;

        if (y < 0)
            pos.y = 0;
        else if (y > height)
            pos.y = height;
        else
            pos.y = y;
    }

    public Pixel getCurrentPosition() {
        retpos.x = pos.x;
        retpos.y = pos.y;
        return retpos;
    }

    public void setCurrentColor(int color) {
        currentColor.set(color);
    }

    public void render(SpriteBatch batch, ShapeRenderer shape) {

        batch.end();
        int rot, centerx, centery;

        // About 51.6, the x and y parts of a 73-pixel diagonal offset.
        double t = 73 / Math.sqrt(2);

        // Chooses a rotation that keeps the lens inside the area: diagonal near corners, quarter
        // turns near edges, upright otherwise. centerx and centery are the lens centre in sprite
        // space, 73 pixels from the origin (37,13). Near the left edge it is 110,13; near the top
        // it is 37,-60.
        if (pos.x < texture.getRegionWidth() && pos.y > height - texture.getRegionHeight()) {
            rot = 135;
            centerx = (int) (37 + t);
            centery = (int) (13 - t);
        } else if (pos.x > width - texture.getRegionWidth()
                && pos.y > height - texture.getRegionHeight()) {
            rot = 225;
            centerx = (int) (37 - t);
            centery = (int) (13 - t);
        } else if (pos.x < texture.getRegionWidth()
                && pos.y < texture.getRegionHeight()) {
            rot = 45;
            centerx = (int) (37 + t);
            centery = (int) (13 + t);

        } else if (pos.x > width - texture.getRegionWidth()
                && pos.y < texture.getRegionHeight()) {
            rot = 315;

            centerx = (int) (37 - t);
            centery = (int) (13 + t);

        } else if (pos.x < texture.getRegionWidth()) {
            rot = 90;
            centery = 13;
            centerx = 110;
        } else if (pos.x > width - texture.getRegionWidth()) {
            rot = 270;
            centery = 13;
            centerx = -36;
        } else if (pos.y > height - texture.getRegionHeight()) {
            rot = 180;
            centery = -60;
            centerx = 37;
        } else {
            rot = 0;
            centery = 86;

            centerx = 37;
        }

        // The rot values are clockwise, while sprite rotation is counter-clockwise. With 90
        // negated, the upward lens swings right, away from the left edge.
        rot *= -1;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shape.begin();

        // Advances the scale and alpha actions before they are read, so the circle matches this
        // frame's sprite.
        pickerSprite.act(Gdx.graphics.getDeltaTime());

        currentColor.a = pickerSprite.getColor().a;

        shape.setColor(currentColor);

        // Alpha is borrowed only for this draw, and the stored colour goes back to opaque.
        currentColor.a = 1;

        shape.set(ShapeRenderer.ShapeType.Filled);

        // Centre is cursor plus area offset plus the lens offset scaled by the sprite. At scale
        // 0.5 upright, it sits 36.5 above with radius 15. scaleX serves for both axes.
        shape.circle(pos.x + x + (centerx - 37) * pickerSprite.getScaleX(), pos.y
                + y + (centery - 13) * pickerSprite.getScaleX(), 30 * pickerSprite.getScaleX(), 32);

        shape.end();

        batch.begin();

        // Places the sprite so its origin (37,13), the rotation pivot, sits on the cursor.
        pickerSprite.setPosition(    pos.x + x - 37, pos.y + y - 13);
        pickerSprite.setOrigin(37, 13);
        pickerSprite.setRotation(rot);

        pickerSprite.render(batch);

    }

    public void setDim(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

    }

    /**
     * Grows from half size and half alpha to 1.1 and full alpha in 1/3 s, then settles to 1 in
     * 1/24 s.
     */
    public void startAnim() {
        pickerSprite.setScale(0.5f,0.5f);
        pickerSprite.setColor(1, 1, 1, 0.5f);
        pickerSprite.addAction(sequence(
                parallel(scaleTo(1.1f, 1.1f, 1f / 3f), alpha(1, 1f / 3f)),
                scaleTo(1, 1, 1f/24f)));
    }

    /**
     * After a 0.25 s delay, plays the picker sound only if picked. It then shrinks to half in 5/24
     * s and vanishes in 1/24 s.
     */
    public void endAnim(final boolean picked) {
        pickerSprite.addAction(sequence(
                delay(15/60f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (picked)
                            manager.playSound(manager.pickerSound);
                    }
                }),
                parallel(scaleTo(0.5f, 0.5f, 5f / 24f), alpha(0.5f, 5f
                        / 24f)),
                parallel(scaleTo(0f, 0f, 1f / 24f), alpha(0f, 1f / 24f))

        ));
    }

    /**
     * Screen offset of the picking area, added to the cursor in render.
     */
    private int x, y;

}
