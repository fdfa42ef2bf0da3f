/*
 * Fills a region, or the whole layer in FULL mode, with a flat colour or with a colour whose low
 * byte comes from the pattern's alpha. saveBegin copies the rectangle the fill can change from the
 * colour layer before draw runs, and getX/getY report where that copy belongs. The rectangle is
 * the region's bounds in BOUNDED mode and the whole image in any other mode.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.badlogic.gdx.graphics.Pixmap;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.DrawingScene;
import com.jalrabex.malowanki.game.scenes.drawing.Pixel;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

public class FillAction extends DrawAction
{
	/**
	 * Top-left and size of the rectangle copied by saveBegin.
	 */
	int x, y, w, h;
	
	public FillAction(int color, int index, Canvas canvas)
	{
		super(color, index, canvas);
	}
	
	@Override
	public void saveBegin(MyPixmap layer, MyPixmap layerLighting)
	{
		if(mode == DrawingScene.Mode.BOUNDED)
		{
			x = canvas.pixelsBoundsX1[index];
			y = canvas.pixelsBoundsY1[index];
			// Bounds are inclusive, hence the +1: X1 = 10 and X2 = 19 give w = 10.
			w = canvas.pixelsBoundsX2[index] - canvas.pixelsBoundsX1[index] + 1;
			h = canvas.pixelsBoundsY2[index] - canvas.pixelsBoundsY1[index] + 1;
		}
		else
		{
			x = y = 0;
			w = Canvas.imgWidth;
			h = Canvas.imgHeight;
		}
		
		beg = new MyPixmap(w, h, Pixmap.Format.RGB888);
		beg.drawPixmap(layer.getPixmap(), 0, 0, x, y, w, h);
	}
	
	@Override
	public void draw(MyPixmap layer, MyPixmap layerLighting)
	{
		// An index of -1 draws nothing, even in FULL mode.
		if(index == -1)
			return;
		
		if(mode == DrawingScene.Mode.FULL)
		{
			if(pattern != -1)
			{
				for(int y = 0; y < Canvas.imgHeight; y++)
					for(int x = 0; x < Canvas.imgWidth; x++)
						layer.drawPixel(x, y, color & 0xffffff00 | patternBytes.get(((patternHeight - y - 1) * patternWidth + x) * 4 + 3) & 0xff);
			}
			else
			{
				layer.setColor(color);
				layer.fill();
			}
		}
		else
		{
			if(pattern != -1)
			{
				// Only the pixels listed for this region are written, so pixels outside it keep
				// their value.
				for(int i = 0; i < canvas.pixelsArray[index].size(); i++)
				{
					int x = canvas.pixelsArray[index].get(i).x;
					int y = canvas.pixelsArray[index].get(i).y;
					
					layer.drawPixel(x, y, color & 0xffffff00 | patternBytes.get(((patternHeight - y - 1) * patternWidth + x) * 4 + 3) & 0xff);
				}
			}
			else
			{
				for(int i = 0; i < canvas.pixelsArray[index].size(); i++)
					layer.drawPixel(canvas.pixelsArray[index].get(i).x, canvas.pixelsArray[index].get(i).y, color);
			}
		}
	}
	
	public void drawLine(Pixel first, Pixel second, MyPixmap layer, MyPixmap layerLighting){}
	public int getX() { return x; }
	public int getY() { return y; }
	
	public int getIndex()
	{
		// A FULL fill reports -1 because it is not tied to one region.
		if(this.mode == DrawingScene.Mode.FULL)
			return -1;
		return index;
	}
	
	public int getPattern()
	{
		return pattern;
	}
	
	public DrawingScene.Mode getMode()
	{
		return mode;
	}
	
	public Tool getType() { return Tool.FILL; }
}
