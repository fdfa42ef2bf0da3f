/*
 * Light stroke. It uses the pencil maps and works only on the lighting pixmap, raising each
 * covered pixel's alpha by the map entry scaled to 71 and capping it at 71, so repeated passes
 * build up to a fixed maximum. Blending is switched off while dots are drawn so alpha is written
 * directly, then switched back to SourceOver. saveBegin snapshots the box from the lighting pixmap
 * into beg. getBeginLightingPixmap returns beg, and getBeginPixmap returns null.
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

public class DrawActionLight extends DrawAction {
  
  public DrawActionLight(int index, Canvas canvas, float ratio){
    // Dots ignore the colour and write white with their computed alpha.
    super(0, index, canvas);
    this.canvas = canvas;
    this.index = index;
    last = new Pixel(-1, -1);
    dots = new ArrayList<Pixel>();
    // Size 0..1 selects a pencil map, from the first at 0 to the last at 1.
    map = canvas.pencilMap[(int)(ratio * (canvas.pencilMap.length - 1))]; 
    spacing = 0.1f;
  }
  
  @Override
  public void drawDot(int dotCenterX, int dotCenterY, MyPixmap pixmap) {
      int minx = dotCenterX - map.length / 2;
      int miny = dotCenterY - map.length / 2;
      // An index of -1 draws nothing.
      if (index == -1) return;
      for (int i = 0; i < map.length; i++) {
        for (int j = 0; j < map[i].length; j++) {
          int x = minx + i; 
          if (x < 0 || x >= Canvas.imgWidth) continue;
          int y = miny + j; 
          if (y < 0 || y >= Canvas.imgHeight) continue;
          if (mode == DrawingScene.Mode.FULL || canvas.pixelsIndex[x][y] == index) {
            int rgba = pixmap.getPixel(x, y);
            int b = rgba&0xff;
            // lighting alpha accumulates up to 71
            b = Math.min(map[i][j] * 71 / 255 + b, 71);
            // Entry 128 over alpha 20 gives 128*71/255 + 20 = 55. Entry 255 over 50 gives min(121,
            // 71) = 71.
            pixmap.drawPixel(x, y, b | 0xffffff00);
          }
        }
      }
  }
  
  @Override
  public void saveBegin(MyPixmap pixmap, MyPixmap pixmapLighting) {
    // RGBA4444 with blending off keeps the lighting alpha in the snapshot unchanged.
    beg = new MyPixmap(maxx - minx + 1, maxy - miny + 1, Pixmap.Format.RGBA4444);   
    beg.setBlending(Pixmap.Blending.None);
    beg.drawPixmap(pixmapLighting.getPixmap(), 0, 0, minx, miny, maxx - minx + 1, maxy - miny + 1);
    beg.setBlending(Pixmap.Blending.SourceOver);
  }
  
  @Override
  public void draw(MyPixmap pixmap, MyPixmap pixmapLighting) {
    // Replay writes only to the lighting pixmap; the colour pixmap is left as it is.
    pixmapLighting.setBlending(Pixmap.Blending.None);
    for (int i = 0; i < dots.size(); i++) {
      drawDot(dots.get(i).x, dots.get(i).y, pixmapLighting);
    }
    pixmapLighting.setBlending(Pixmap.Blending.SourceOver);
  }
  
  @Override
  public void drawLine(Pixel pixelFrom, Pixel pixelTo, MyPixmap pixmap, MyPixmap pixmapLighting) {
    // Blending stays off for the whole segment so each dot's alpha sum replaces the pixel value.
    pixmapLighting.setBlending(Pixmap.Blending.None);
    Vector2 a = new Vector2(pixelFrom.x, pixelFrom.y);
    Vector2 b = new Vector2(pixelTo.x, pixelTo.y);
    float distance = b.dst(a);
    float step = (float)map.length / distance * spacing;
    for (float i = 0; i < 1; i += step) {
      Vector2 v = a.cpy().lerp(b, i);
      Pixel pixel = new Pixel((int)v.x, (int)v.y);
      // Same spacing filter and box growth as the base stroke, but dots go to the lighting pixmap.
      if (Math.abs(pixel.x - last.x) < map.length * spacing && Math.abs(pixel.y - last.y) < map.length * spacing) continue;
      
      dots.add(new Pixel(pixel.x, pixel.y));
      
      drawDot(pixel.x, pixel.y, pixmapLighting);
      
      last.x = pixel.x;
      last.y = pixel.y;
      if (minx == -1) {
        minx = Math.max(0, pixel.x - map.length / 2);
        miny = Math.max(0, pixel.y - map.length / 2);
        maxx = Math.min(Canvas.imgWidth - 1, pixel.x + map.length / 2);
        maxy = Math.min(Canvas.imgHeight - 1, pixel.y + map.length / 2);
      } else {
        minx = Math.max(0, Math.min(minx, pixel.x - map.length / 2));
        miny = Math.max(0, Math.min(miny, pixel.y - map.length / 2));
        maxx = Math.min(Canvas.imgWidth - 1, Math.max(maxx, pixel.x + map.length / 2));
        maxy = Math.min(Canvas.imgHeight - 1, Math.max(maxy, pixel.y + map.length / 2));
      }
    }
    pixmapLighting.setBlending(Pixmap.Blending.SourceOver);
  }

  @Override
  public int getX() {
    return minx;
  }

  @Override
  public int getY() {
    return miny;
  }
  
  @Override
  public void dispose() {
    if (beg != null) {
      beg.dispose();
    }
  }
  
  @Override
  public MyPixmap getBeginLightingPixmap() {
    // The lighting snapshot is kept in beg, so it is returned here rather than from
    // getBeginPixmap.
    return beg;
  }
  
  @Override
  public MyPixmap getBeginPixmap() {
    return null;
  }
  
  @Override
  public int getColor() {
    return 0;
  }
  
  @Override
  public int getIndex() {
    return index;
  }
  
  @Override
  public Tool getType() {
    return Tool.LIGHT;
  }

}
