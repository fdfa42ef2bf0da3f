/*
 * Eraser stroke. Each dot paints white, with the map entry as alpha, onto the colour pixmap. On
 * the lighting pixmap it lowers the existing alpha by the same entry. Unlike the base stroke it
 * never reads a pattern. saveBegin keeps two snapshots of the bounding box: an RGB888 one from the
 * colour pixmap and an RGBA4444 one from the lighting pixmap. dispose frees both.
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

public class DrawActionEraser extends DrawAction {
  
  /**
   * Lighting snapshot taken by saveBegin; null until then.
   */
  MyPixmap begLighting;
  
  public DrawActionEraser(int index, Canvas canvas, float eraserSize){
    // Colour -1 is 0xffffffff as RGBA, which is opaque white.
    super(-1, index, canvas);
    this.canvas = canvas;
    this.index = index;
    color = -1;
    last = new Pixel(-1, -1);
    dots = new ArrayList<Pixel>();
    
    // Size 0..1 selects an eraser map. For example, 0.5 with 7 maps gives index (int)(0.5*6) = 3.
    map = canvas.eraserMap[(int)(eraserSize * (canvas.eraserMap.length - 1))]; 
    spacing = 0.1f;
  }
  
  public void drawDotLighting(int dotCenterX, int dotCenterY, MyPixmap pixmap) {
    int minx = dotCenterX - map.length / 2;
    int miny = dotCenterY - map.length / 2;
    // An index of -1 leaves the lighting untouched.
    if (index == -1) return;
    // With blending off, drawPixel writes the reduced alpha directly instead of compositing it
    // over the old pixel.
    pixmap.setBlending(Pixmap.Blending.None);
    for (int i = 0; i < map.length; i++) {
      for (int j = 0; j < map[i].length; j++) {
        int x = minx + i; 
        if (x < 0 || x >= Canvas.imgWidth) continue;
        int y = miny + j; 
        if (y < 0 || y >= Canvas.imgHeight) continue;
        if (mode == DrawingScene.Mode.FULL || canvas.pixelsIndex[x][y] == index) {
          // fade the lighting alpha by the eraser strength
          int a = (255-map[i][j]);
          int rgba = pixmap.getPixel(x, y);
          int b = rgba&0xff;
          // With old alpha 71, entry 255 gives 0 and entry 0 keeps 71. Entry 128 gives 71*127/255
          // = 35.
          a = b*a/255;
          pixmap.drawPixel(x, y, (rgba&0xffffff00) | a);
        }
      }
    }
    // Restores the default blending for later users of the pixmap.
    pixmap.setBlending(Pixmap.Blending.SourceOver);
    
  }
  
  @Override
  public void saveBegin(MyPixmap pixmap, MyPixmap pixmapLighting) {
    beg = new MyPixmap(maxx - minx + 1, maxy - miny + 1, Pixmap.Format.RGB888);
    beg.drawPixmap(pixmap.getPixmap(), 0, 0, minx, miny, maxx - minx + 1, maxy - miny + 1);   
    
    begLighting = new MyPixmap(maxx - minx + 1, maxy - miny + 1, Pixmap.Format.RGBA4444);
    // With no blending, the lighting alpha is copied as it is rather than composited onto the new
    // pixmap.
    begLighting.setBlending(Pixmap.Blending.None);
    begLighting.drawPixmap(pixmapLighting.getPixmap(), 0, 0, minx, miny, maxx - minx + 1, maxy - miny + 1);
    begLighting.setBlending(Pixmap.Blending.SourceOver);
  }
  
  @Override
  public void drawDot(int dotCenterX, int dotCenterY, MyPixmap pixmap) {
      int minx = dotCenterX - map.length / 2;
      int miny = dotCenterY - map.length / 2;
      for (int i = 0; i < map.length; i++) {
        for (int j = 0; j < map[i].length; j++) {
          int x = minx + i; 
          if (x < 0 || x >= Canvas.imgWidth) continue;
          int y = miny + j; 
          if (y < 0 || y >= Canvas.imgHeight) continue;
          if (mode == DrawingScene.Mode.FULL || canvas.pixelsIndex[x][y] == index) {
            int a = map[i][j];
            // Paints white whose alpha is the map entry, whatever the pattern setting.
            pixmap.drawPixel(x, y, 0xffffff00 | a);
          }
        }
      }
  }
  
  @Override
  public void draw(MyPixmap pixmap, MyPixmap pixmapLighting) {
    for (int i = 0; i < dots.size(); i++) {
      drawDot(dots.get(i).x, dots.get(i).y, pixmap);
      // Replay applies each dot to both pixmaps in turn.
      drawDotLighting(dots.get(i).x, dots.get(i).y, pixmapLighting);
    }
  }
  
  @Override
  public void drawLine(Pixel pixelFrom, Pixel pixelTo, MyPixmap pixmap, MyPixmap pixmapLighting) {
    Vector2 a = new Vector2(pixelFrom.x, pixelFrom.y);
    Vector2 b = new Vector2(pixelTo.x, pixelTo.y);
    float distance = b.dst(a);
    float step = (float)map.length / distance * spacing;
    for (float i = 0; i < 1; i += step) {
      Vector2 v = a.cpy().lerp(b, i);
      Pixel pixel = new Pixel((int)v.x, (int)v.y);
      // Uses the same spacing filter and box growth as the base stroke, but each kept dot touches
      // both pixmaps.
      if (Math.abs(pixel.x - last.x) < map.length * spacing && Math.abs(pixel.y - last.y) < map.length * spacing) continue;
      
      dots.add(new Pixel(pixel.x, pixel.y));
      
      drawDot(pixel.x, pixel.y, pixmap);
      drawDotLighting(pixel.x, pixel.y, pixmapLighting);
      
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
    if (begLighting != null) {
      // The lighting snapshot is freed separately, because it is a second pixmap owned by this
      // action.
      begLighting.dispose();
    }
  }
  
  @Override
  public MyPixmap getBeginLightingPixmap() {
    return begLighting;
  }
  
  @Override
  public Tool getType() {
    return Tool.ERASER;
  }
}
