/*
 * Contract for a screen-level scene: it draws with both a sprite batch and a shape renderer, takes
 * touches by pointer index, flings, the back button and resize, and frees its resources in
 * dispose.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public interface Scene {
	public void render(SpriteBatch spriteBatch, ShapeRenderer shapeRenderer);
	public String getName();
	public boolean isOpaque();
	public boolean isMultitouch();
	public void touchDown(int x, int y, int pointer);
	public void touchDragged(int x, int y, int pointer);
	public void touchUp(int x, int y, int pointer);
	public boolean fling(float velocityX, float touchY);
	public void handleBackButton();
	public void resize();
	public void dispose();
}
