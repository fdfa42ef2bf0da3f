/*
 * Records a shadow stroke as a list of dab centres and paints it into the lighting layer, leaving
 * the colour layer untouched. drawLine samples points along each segment, keeps only those far
 * enough from the previous kept dab, stores and paints them, and widens the minx..maxy box clamped
 * to the canvas. saveBegin copies that box out of the lighting layer, so it relies on drawLine
 * having set the box first. draw replays every stored dab, and drawDot caps the shadow value of
 * each pixel at 35.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.DrawingScene;
import com.jalrabex.malowanki.game.scenes.drawing.Pixel;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

import java.util.ArrayList;

public class DrawActionShadow extends DrawAction
{
	public DrawActionShadow(int index, Canvas canvas, float size)
	{
		super(0, index, canvas);
		this.canvas = canvas;
		this.index = index;
		this.last = new Pixel(-1, -1);
		this.dots = new ArrayList<Pixel>();
		
		// Scales size onto the brush table, so size is expected in 0..1: with 5 maps, size 0.5
		// picks (int)(4 * 0.5) = 2, size 0 the first map and size 1 the last.
		map = canvas.pencilMap[(int) ((canvas.pencilMap.length - 1) * size)];
		
		// Dabs are kept at least a tenth of the brush width apart on at least one axis.
		spacing = 0.1f;
	}

	@Override
	public void drawDot(int px, int py, MyPixmap layerLighting)
	{
		// Top-left corner that centres the brush on (px, py); a 9-wide map gives fx = px - 4.
		int fx = px - map.length / 2;
		int fy = py - map.length / 2;
		
		// An index of -1 paints nothing, although drawLine still records the dab and widens the
		// box.
		if(index == -1)
			return;
		
		for(int x = 0; x < map.length; x++)
		{
			for(int y = 0; y < map[x].length; y++)
			{
				if(fx + x < 0 || fx + x >= Canvas.imgWidth || fy + y < 0 || fy + y >= Canvas.imgHeight)
					continue;
				
				// Outside FULL mode, only pixels whose region index equals this action's index
				// receive shadow.
				if(mode != DrawingScene.Mode.FULL && canvas.pixelsIndex[fx + x][fy + y] != index)
					continue;
				
				// shadow strength accumulates in the low byte, capped at 35
				int color = (layerLighting.getPixel(fx + x, fy + y) & 255);
				// A map value of 128 adds 128 * 35 / 255 = 17, so an existing 30 becomes 47 and is
				// capped to 35.
				color = Math.min(color + (map[x][y] * 35 / 255), 35);
				layerLighting.drawPixel(fx + x, fy + y, color);
			}
		}
	}
	
	@Override
	public void saveBegin(MyPixmap layer, MyPixmap layerLighting)
	{
		// RGBA4444 snapshot of the box; blending None makes the copy raw instead of composited
		// over the new pixmap.
		beg = new MyPixmap(maxx - minx + 1, maxy - miny + 1, Pixmap.Format.RGBA4444);
		beg.setBlending(Pixmap.Blending.None);
		beg.drawPixmap(layerLighting.getPixmap(), 0, 0, minx, miny, maxx - minx + 1, maxy - miny + 1);
		beg.setBlending(Pixmap.Blending.SourceOver);
	}
	
	@Override
	public void draw(MyPixmap layer, MyPixmap layerLighting)
	{
		// With blending None, drawPixel stores the computed value directly instead of compositing
		// it.
		layerLighting.setBlending(Pixmap.Blending.None);
		for(int i = 0; i < dots.size(); i++)
			drawDot(dots.get(i).x, dots.get(i).y, layerLighting);
		layerLighting.setBlending(Pixmap.Blending.SourceOver);
	}
	
	@Override
	public void drawLine(Pixel first, Pixel second, MyPixmap layer, MyPixmap layerLighting)
	{
		layerLighting.setBlending(Pixmap.Blending.None);
		Vector2 b = new Vector2(first.x, first.y);
		Vector2 e = new Vector2(second.x, second.y);
		float dst = e.dst(b);
		
		// Fraction of the segment per sample: brush 20, spacing 0.1 and length 100 give 0.02, one
		// sample every 2 pixels. A zero-length segment gives an infinite step, so only i = 0 is
		// sampled.
		float step = (float)map.length / dst * spacing;
		
		for(float i = 0; i < 1; i += step)
		{
			Vector2 lerp = b.cpy().lerp(e, i);
			Pixel newPixel = new Pixel((int)lerp.x, (int)lerp.y);
			
			// skip points too close to the last drawn dot
			if((Math.abs(newPixel.x - last.x) < map.length * spacing) && (Math.abs(newPixel.y - last.y) < map.length * spacing))
				continue;
			
			dots.add(new Pixel(newPixel.x, newPixel.y));
			drawDot(newPixel.x, newPixel.y, layerLighting);

			// last moves only for kept dabs and survives between drawLine calls, so spacing is
			// measured across segments.
			last.x = newPixel.x;
			last.y = newPixel.y;

			if(minx == -1)
			{
				minx = Math.max(0, newPixel.x - map.length / 2);
				miny = Math.max(0, newPixel.y - map.length / 2);
				maxx = Math.min(Canvas.imgWidth - 1, newPixel.x + map.length / 2);
				maxy = Math.min(Canvas.imgHeight - 1, newPixel.y + map.length / 2);
			}
			else
			{
				minx = Math.max(0, Math.min(minx, newPixel.x - map.length / 2));
				miny = Math.max(0, Math.min(miny, newPixel.y - map.length / 2));
				maxx = Math.min(Canvas.imgWidth - 1, Math.max(maxx, newPixel.x + map.length / 2));
				maxy = Math.min(Canvas.imgHeight - 1, Math.max(maxy, newPixel.y + map.length / 2));
			}
		}
		layerLighting.setBlending(Pixmap.Blending.SourceOver);
	}
	
	public int getX() { return minx; }
	public int getY() { return miny; }
	
	/**
	 * No colour-layer snapshot exists because this tool writes only the lighting layer.
	 */
	public MyPixmap getBeginPixmap() { return null; }
	
	public void dispose()
	{
		if(beg != null)
			beg.dispose();
	}
	
	public MyPixmap getBeginLightingPixmap() { return beg; }
	public Tool getType() { return Tool.SHADOW; }
	public int getColor() { return 0; }
	public int getIndex() { return index; }
}
