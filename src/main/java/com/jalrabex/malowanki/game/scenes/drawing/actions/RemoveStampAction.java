/*
 * Undo record for deleting a stamp: it keeps the removed sprite, undo adds it back to the canvas
 * and redo removes it again. Re-adding the same object keeps any other record holding that sprite
 * working on it.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.Pixel;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

public class RemoveStampAction implements Action
{
	private MySprite stamp;
	
	public RemoveStampAction(MySprite stamp)
	{
		this.stamp = stamp;
	}
	
	public void undo(Canvas canvas)
	{
		canvas.addStamp(stamp);
	}
	
	public void redo(Canvas canvas)
	{
		canvas.removeStamp(stamp);
	}

	
	/**
	 * The sprite is not disposed here, because undo may add it back.
	 */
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
	public Tool getType() { return null; }
}
