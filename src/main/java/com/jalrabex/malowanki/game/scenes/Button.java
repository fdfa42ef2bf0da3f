/*
 * Builds a clickable textured sprite through chained setters that each return this, for example
 * texture then setPos then setOffset. Choosing a texture resizes the button to the region, so a
 * size set earlier with setDim is overwritten. handleClick hit-tests against bounds padded by
 * offset, runs the overridable onClick hook and plays the manager's click sound unless
 * dontPlayClick was called.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.malowanki.game.Utils;

public class Button extends MySprite {

    public SceneManager manager;
    private TextureRegion butTexture;
    private int offset;
    private boolean playClick = true;

    public Button(SceneManager manager) {
        this.manager = manager;
    }

    public Button setPos(int x, int y) {
        setPosition(x, y);
        return this;
    }

    public Button setPosX(int x) {
        setX(x);
        return this;
    }

    public Button setPosY(int y) {
        setY(y);
        return this;
    }

    public Button setDim(int w, int h) {
        setSize(w, h);
        return this;
    }

    /**
     * Both texture overloads call this, so the button always takes the region's pixel size.
     */
    private void setDim() {
        setSize(butTexture.getRegionWidth(), butTexture.getRegionHeight());
    }

    public Button texture(String texName) {
        butTexture = manager.atlas.findRegion(texName);
        setDim();
        return this;
    }

    public Button texture(TextureRegion texture) {
        butTexture = texture;
        setDim();
        return this;
    }

    public Button setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public boolean handleClick(int x, int y) {
        // The offset widens the hit area on every side. A 100x50 button at (200, 300) with offset
        // 10 tests the rectangle at (190, 290), sized 120x70.
        if (Utils.inRect(x, y, (int) getX() - offset, (int) getY() - offset, (int) getWidth() + offset * 2, (int) getHeight() + offset * 2)) {
            onClick();
            if (playClick)
                manager.playButtonClick();
            return true;
        }
        return false;
    }

    @Override
    public void render(SpriteBatch batch) {
        act(Gdx.graphics.getDeltaTime());
        batch.setColor(getColor());
        // Rotation and scale pivot on the button's centre.
        batch.draw(butTexture, getX(), getY(), getWidth() / 2, getHeight() / 2, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        // The batch colour is reset to opaque white so this button's tint does not carry into
        // later draws.
        batch.setColor(1, 1, 1, 1);
    }

    /**
     * Empty by default. Subclasses or anonymous overrides supply the action.
     */
    public void onClick() {}

    public Button dontPlayClick() {
        playClick = false;
        return this;
    }
}
