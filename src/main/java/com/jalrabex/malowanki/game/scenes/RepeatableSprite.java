/*
 * Fills the sprite's whole size with one texture repeated across it, and ignores the region and
 * offsets of the parent class.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class RepeatableSprite extends MySprite {
	private Texture texture;
	public RepeatableSprite(Texture texture) {
		this.texture = texture;
	}
	/**
	 * Replaces the parent's render, so the null-region and visibility checks do not apply here.
	 */
	public void render(SpriteBatch batch) {
		batch.setColor(getColor());
		// UV coordinates beyond 1 tile the texture across the sprite's size
		batch.draw(texture, getX(), getY(), getWidth(), getHeight(), 0, 0, getWidth()/texture.getWidth(), -getHeight()/texture.getHeight());
		batch.setColor(1, 1, 1, 1);
	}
}
