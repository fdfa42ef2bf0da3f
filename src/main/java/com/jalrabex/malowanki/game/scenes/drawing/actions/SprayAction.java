/*
 * Spray stroke on the colour layer. Each drawLine stores the segment end and scatters dotsCount
 * random pixels around it within radius, growing the bounding box of the pixels actually painted;
 * saveBegin copies that box, so it relies on drawLine having run first. draw replays through
 * redrawDot with new random offsets, so a replay places different dots than the first pass but
 * stays inside the saved box.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.badlogic.gdx.graphics.Pixmap;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.DrawingScene;
import com.jalrabex.malowanki.game.scenes.drawing.Pixel;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

import java.util.ArrayList;
import java.util.Random;

public class SprayAction extends DrawAction
{
	/**
	 * These fields hide the same-named fields of DrawAction; the methods here read these copies.
	 */
	MyPixmap beg;
	int minx = -1, miny = -1, maxx = -1, maxy = -1;
	int color;
	int index;
	
	Canvas canvas;
	ArrayList<Pixel> dots;
	
	int radius;
	int dotsCount;
	
	private Random rand;
	
	public SprayAction(int color, int index, Canvas canvas, float width)
	{
		super(color, index, canvas);
		this.color = color;
		this.index = index;
		this.canvas = canvas;
		this.dots = new ArrayList<Pixel>();
		
		// Width 0 gives a radius of 10, width 0.5 gives 40 and width 1 gives 70.
		this.radius = (int)(width * 60 + 10);
		this.dotsCount = 60;
		this.rand = new Random();
	}
	
	@Override
	public void saveBegin(MyPixmap layer, MyPixmap layerLighting)
	{
		beg = new MyPixmap(maxx - minx + 1, maxy - miny + 1, Pixmap.Format.RGB888);
		beg.drawPixmap(layer.getPixmap(), 0, 0, minx, miny, maxx - minx + 1, maxy - miny + 1);
	}
	
	@Override
	public void drawDot(int px, int py, MyPixmap layer)
	{
		for(int i = 0; i < dotsCount; i++)
		{
			// random offset, denser towards the center
			int x = (int)((float)Math.pow(this.rand.nextFloat(), 1.7) * this.radius * (rand.nextInt() % 2 == 0 ? -1 : 1));
			// x and y are drawn separately, so dots fill a square 2 * radius across; 0.5^1.7 is
			// about 0.31, so with radius 40 that draw lands about 12 pixels out.
			int y = (int)((float)Math.pow(this.rand.nextFloat(), 1.7) * this.radius * (rand.nextInt() % 2 == 0 ? -1 : 1));

			if(px + x < 0 || px + x >= Canvas.imgWidth || py + y < 0 || py + y >= Canvas.imgHeight)
				continue;
			
			if(mode != DrawingScene.Mode.FULL && canvas.pixelsIndex[px + x][py + y] != index)
				continue;
			
			// Only pixels actually painted widen the box, so clipped or out-of-region dots do not
			// enlarge the saved copy.
			if(minx == -1)
			{
				minx = px + x;
				miny = py + y;
				maxx = px + x;
				maxy = py + y;
			}
			else
			{
				minx = Math.min(minx, px + x);
				miny = Math.min(miny, py + y);
				maxx = Math.max(maxx, px + x);
				maxy = Math.max(maxy, py + y);
			}
			
			// With a pattern, the low byte comes from the pattern alpha at the canvas position,
			// rows read bottom-up.
			if(pattern == -1)
				layer.drawPixel(px + x, py + y, color);
			else
				layer.drawPixel(px + x, py + y, color & 0xffffff00 | patternBytes.get(((patternHeight - py - y - 1) * patternWidth + px + x) * 4 + 3) & 0xff);
		}
	}

	/**
	 * Replays a dab with fresh random offsets, limited to the box saved by saveBegin, so a replay
	 * writes nothing outside the copied rectangle.
	 */
	private void redrawDot(int px, int py, MyPixmap layer)
	{
		for(int i = 0; i < dotsCount; i++)
		{
			int x = (int)((float)Math.pow(this.rand.nextFloat(), 1.7) * this.radius * (rand.nextInt() % 2 == 0 ? -1 : 1));
			int y = (int)((float)Math.pow(this.rand.nextFloat(), 1.7) * this.radius * (rand.nextInt() % 2 == 0 ? -1 : 1));
			
			if(px + x < minx || px + x > maxx || py + y < miny || py + y > maxy)
				continue;

			if(mode != DrawingScene.Mode.FULL && canvas.pixelsIndex[px + x][py + y] != index)
				continue;
		
			if(pattern == -1)
				layer.drawPixel(px + x, py + y, color);
			else
				layer.drawPixel(px + x, py + y, color & 0xffffff00 | patternBytes.get(((patternHeight - py - y - 1) * patternWidth + px + x) * 4 + 3) & 0xff);
		}
	}	
	
	@Override
	public void draw(MyPixmap layer, MyPixmap layerLighting)
	{
		for(int i = 0; i < dots.size(); i++)
		{
			redrawDot(dots.get(i).x, dots.get(i).y, layer);
		}
	}
	
	@Override
	public void drawLine(Pixel first, Pixel second, MyPixmap layer, MyPixmap layerLighting)
	{
		// Only the segment end is used, so dabs sit at each input point with no interpolation
		// between them.
		dots.add(new Pixel(second.x,second.y));
		drawDot(second.x, second.y, layer);
	}
	
	public int getX() { return minx; }
	public int getY() { return miny; }
	
	public MyPixmap getBeginPixmap() { return beg; }
	
	public void dispose()
	{
		if(beg != null)
			beg.dispose();
	}
	
	public MyPixmap getBeginLightingPixmap() { return null; }
	public Tool getType() { return Tool.SPRAY; }
	public int getColor() { return color; }
	public int getIndex() { return index; }
}
