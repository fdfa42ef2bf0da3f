/*
 * Undo record for moving, scaling or rotating a stamp sprite, with no pixel work. The constructor
 * stores the sprite's starting position, scale and rotation; saveModification, run once after the
 * change, turns them into differences. undo applies the negated differences and redo applies them
 * again, both relative to the sprite's current state.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.Pixel;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

public class ModifyStampAction implements Action
{
	private MySprite stamp;
	/**
	 * Starting values until saveModification runs, differences afterwards.
	 */
	private float dx, dy, dscale, drot;
	
	public ModifyStampAction(MySprite stamp)
	{
		this.stamp = stamp;
		
		dx = stamp.getX();
		dy = stamp.getY();
		dscale = stamp.getScaleX();
		drot = stamp.getRotation();
	}
	
	// turns the stored starting state into the difference to the current state
	public void saveModification()
	{
		// A stamp moved from x = 100 to x = 130 gives dx = 30, so undo calls moveBy(-30) and redo
		// moveBy(30). Only scaleX is recorded.
		dx = stamp.getX() - dx;
		dy = stamp.getY() - dy;
		dscale = stamp.getScaleX() - dscale;
		drot = stamp.getRotation() - drot;
	}
	
	public void undo(Canvas canvas)
	{
		// Changes are relative, so undo and redo must be applied in stack order for the sprite to
		// land on the recorded states.
		stamp.moveBy(-dx, -dy);
		stamp.scaleBy(-dscale);
		stamp.rotateBy(-drot);
	}
	
	public void redo(Canvas canvas)
	{
		stamp.moveBy(dx, dy);
		stamp.scaleBy(dscale);
		stamp.rotateBy(drot);
	}

	
	public void dispose(){}
	public void saveBegin(MyPixmap layer, MyPixmap layerLighting){}
	public void draw(MyPixmap layer, MyPixmap layerLighting){}
	public void drawLine(Pixel first, Pixel second, MyPixmap layer, MyPixmap layerLighting){}
	public int getX() { return 0; }
	public int getY() { return 0; }
	public MyPixmap getBeginPixmap() { return null; }
	public MyPixmap getBeginLightingPixmap() { return null; }
	public int getColor() { return 0; }
	public int getIndex() { return 0; }
	/**
	 * null type marks this as a stamp record rather than a drawing tool.
	 */
	public Tool getType() { return null; }
}
