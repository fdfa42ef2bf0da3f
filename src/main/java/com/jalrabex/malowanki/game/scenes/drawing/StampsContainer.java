/*
 * Lays out one stamp category as a grid of clickable stamp tiles and renders and hit-tests them as
 * a group. The constructor fills rows of at most perLine tiles; each row is centred horizontally,
 * the first region of a row takes its rightmost cell, and rows stack by increasing y. Each Stamp
 * pairs a background Button, which sends a copy of its region to the drawing scene when clicked,
 * with a sprite scaled to fit inside it. Actions from an ActionBuilder go to every tile.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalrabex.malowanki.game.scenes.Button;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.SceneManager;

import java.util.ArrayList;

public class StampsContainer extends Actor{

	private ArrayList<Stamp> stamps;
	private final TextureAtlas.AtlasRegion backgroundRegion;
	private final StampsMenu.StampsCategory stampsCategory;
	private final SceneManager manager;
	private boolean clickable = true;
	
	public StampsContainer(SceneManager manager,StampsMenu.StampsCategory category,float x,float y)
	{
		this.stampsCategory = category;
		stamps = new ArrayList<>();
		setSize(SceneManager.virtualScreenWidth, SceneManager.virtualScreenHeight);
		setPosition(x, y);
		this.manager = manager;
		backgroundRegion = manager.atlas.findRegion("menu_bottom_stamp_bg");
		// Each cell is the background width plus a 6 px gap; e.g. a 72 px background and an 800 px
		// width give 78 px cells and 10 per row, and a first row of 10 starts at posX = 400 + 390
		// = 790, so its first tile sits at 790 + 3 - 78 = 715.
		float stampSize = 6 + backgroundRegion.getRegionWidth();
		
		int perLine = (int)(getWidth() / (stampSize));
		int all = stampsCategory.getRegions().size();
		float yPos = getY();
		int g = 0;
		while(all > 0)
		{
			int currentLine = Math.min(perLine, all);
			float posX = getWidth() / 2 + (stampSize * currentLine) / 2;
			for(int s = 0 ; s < currentLine; s++)
			{
				createStamp(posX - 3 + 6 - stampSize, yPos, g++);				
				posX -= stampSize;
				all--;
			}
			yPos += 6 + backgroundRegion.getRegionHeight();
		}
	}
	public void setClickable(boolean value)
	{
		clickable = value;
	}
	private void createStamp(float x,float y,int id)
	{
		Stamp s = new Stamp(manager, stampsCategory.getRegions().get(id),backgroundRegion,x,y);
		stamps.add(s);
	}
	
	public void draw(SpriteBatch batch)
	{
		// Drawing advances the actor's actions by the frame time, so they only progress while draw
		// is being called.
		act(Gdx.graphics.getDeltaTime());
		render(batch);
	}
	
	public void render(SpriteBatch spriteBatch)
	{
		if(!isVisible())
			return;
		for(Stamp s : stamps)
		{
			s.render(spriteBatch);
		}
	}

	public void addActionBuilder(ActionBuilder action)
	{
		for(Stamp s : stamps)
		{
			s.addActionBuilder(action);
		}
	}
	public boolean handleClick(int x,int y)
	{
		// Clicks are refused while not clickable, which lets the caller freeze the grid, for
		// instance during a transition.
		if(!clickable)
			return false;
		boolean clicked = false;
		for(Stamp s : stamps)
		{	
			// The non-short-circuit OR offers the click to every stamp, even after one has taken
			// it.
			clicked |= s.handleClick(x, y);
		}
		return clicked;
	}
	
	public boolean isInBounds(int x, int y)
	{
		// Edges count as inside; only points strictly outside the width and height box are
		// rejected.
		if(x < getX())
			return false;
		if(x > getX() + getWidth())
			return false;
		if(y < getY())
			return false;
		if(y > getY() + getHeight())
			return false;
		return true;
	}
	public class Stamp{
		private final MySprite stampSprite;
		private final Button stampsBg;

		public Stamp(SceneManager manager, TextureAtlas.AtlasRegion region, TextureAtlas.AtlasRegion background, float xPos, float yPos) {
			stampSprite = new MySprite(region);
			// The sprite is fitted into a 45 px square keeping its aspect ratio; e.g. a 90x45
			// region has ratio 2 and becomes 45x22.5, then is centred in a 72 px cell.
			float spriteRatio = stampSprite.getWidth() / stampSprite.getHeight();
			float maxLen = 45;
			if (spriteRatio > 1f) {
				stampSprite.setSize(maxLen, maxLen * (1f / spriteRatio));
			} else {
				stampSprite.setSize(maxLen * spriteRatio, maxLen);
			}
			stampSprite.setPosition(xPos + (72 - stampSprite.getWidth() + 3) / 2, 3 + yPos + (72 - stampSprite.getHeight()) / 2);
		
			stampsBg = new Button(manager)
			{
				public void onClick()
				{
					// Passes a fresh AtlasRegion built from region to the drawing scene rather than
					// region itself.
					manager.drawingScene.addNewStamp(new TextureAtlas.AtlasRegion(region));
				}
			}.texture(background).setPos((int)xPos, (int)yPos);
						
		}

		public boolean handleClick(int x,int y)
		{
			return stampsBg.handleClick(x, y);
		}
		public void render(SpriteBatch spriteBatch)
		{
			stampsBg.render(spriteBatch);
			stampSprite.draw(spriteBatch);
		}
		public void addActionBuilder(ActionBuilder action)
		{
			// A separate action is built for each actor, as a libGDX Action runs on one actor at a
			// time.
			stampsBg.addAction(action.build());
			stampSprite.addAction(action.build());
		}
	}
}
