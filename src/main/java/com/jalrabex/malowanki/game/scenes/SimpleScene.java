/*
 * Scene whose callbacks all do nothing. It draws nothing and ignores touches, flings and the back
 * key. Its null name means addScene logs nothing, it takes only pointer 0, and it counts as
 * opaque, so render skips every scene below it.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class SimpleScene implements Scene {

    @Override
    public void dispose() {

    }

    @Override
    public void resize() {

    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer renderer) {

    }

    @Override
    public void touchDown(int x, int y, int pointer) {

    }

    @Override
    public void touchUp(int x, int y, int pointer) {

    }

    @Override
    public boolean fling(float velocityX, float touchY) {
        return false;
    }

    @Override
    public void touchDragged(int x, int y, int pointer) {

    }

    @Override
    public void handleBackButton() {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isMultitouch() {
        return false;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
