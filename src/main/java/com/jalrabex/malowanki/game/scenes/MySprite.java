/*
 * Draws one texture region as an Actor. The region sets the size and a centred origin, and for
 * atlas regions also the packed offsets. draw advances actions and then calls render, which
 * applies colour, scale and rotation; subclasses can replace render.
 */
package com.jalrabex.malowanki.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class MySprite extends Actor {
	
	private TextureRegion region;
	private float offsetX, offsetY;
	
	public MySprite() {}
	
	public MySprite(TextureAtlas.AtlasRegion region) {
		this.region = region;
		// The packed size leaves out whitespace trimmed by the packer, and the offsets move the
		// drawing back to where the trimmed image sits.
		setWidth(region.packedWidth);
		setHeight(region.packedHeight);
		setOrigin(getWidth()/2, getHeight()/2);
		offsetX = region.offsetX;
		offsetY = region.offsetY;
	}
	
	public MySprite(TextureRegion region) {
		this.region = region;
		setWidth(region.getRegionWidth());
		setHeight(region.getRegionHeight());
		// Plain regions carry no offsets, so both fields stay at 0.
		setOrigin(getWidth()/2, getHeight()/2);
	}
	
	public void draw(SpriteBatch batch) {
		act(Gdx.graphics.getDeltaTime());
        render(batch);
    }
	
	public void render(SpriteBatch batch) {
		if(region == null)
			return;
		if(isVisible() == false)
			return;
		// The batch is tinted only for this draw and reset to white afterwards, so later draws are
		// not tinted.
		batch.setColor(getColor());
		batch.draw(region, getX()+offsetX, getY()+offsetY, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		batch.setColor(1, 1, 1, 1);
	}
	
	public void setRegion(TextureAtlas.AtlasRegion region) {
		this.region = region;
		setWidth(region.packedWidth);
		setHeight(region.packedHeight);
		setOrigin(getWidth()/2, getHeight()/2);
		offsetX = region.offsetX;
		offsetY = region.offsetY;
	}
	
	public TextureAtlas.AtlasRegion getTexture() {
		// The cast works only when the region was set as an AtlasRegion.
		return (TextureAtlas.AtlasRegion) region;
	}
	
	/**
	 * Only the region changes; size, origin and offsets stay as they were.
	 */
	public void setTexture(TextureRegion region) {
		this.region = region;
	}
}
