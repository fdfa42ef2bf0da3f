/*
 * Base stroke action. drawLine turns pointer segments into spaced dots, stamps each dot's strength
 * map onto the pixmap in the stroke colour, and grows an image-clamped bounding box around them.
 * saveBegin copies that box from the pixmap it is given into beg, and draw replays the stored
 * dots. Subclasses set map and spacing. When a pattern is active, dot alpha comes from a copied
 * pattern image instead of the colour's alpha. Pixels are painted only where the canvas index
 * matches this action's index, unless the mode is FULL.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.DrawingScene;
import com.jalrabex.malowanki.game.scenes.drawing.Pixel;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DrawAction implements Action {
  
  /**
   * -1 means no pattern; any other value makes drawDot read alpha from patternBytes.
   */
  protected int pattern = -1;
  protected DrawingScene.Mode mode;
  
  /**
   * Inclusive bounding box of all recorded dots, clamped to the image; it stays -1 until drawLine
   * records a first dot.
   */
  int minx = -1;
  int miny = -1;
  int maxx = -1;
  int maxy = -1;
  /**
   * Minimum gap between dots, as a fraction of the map width.
   */
  float spacing;
  
  protected int patternWidth;
  protected int patternHeight;
  protected ByteBuffer patternBytes;
  
  
  MyPixmap beg;
  
  /**
   * Last recorded dot; it starts at (-1,-1) so the first sample of a stroke is normally kept.
   */
  Pixel last;
  /**
   * Every recorded dot, kept so draw can replay the whole stroke.
   */
  ArrayList<Pixel> dots;
  
  /**
   * Square strength map; each entry scales alpha as entry/255.
   */
  int[][] map;
  int color;
  Canvas canvas;
  int index;
  
  public DrawAction(int color, int index, Canvas canvas){
    this.color = color;
    this.canvas = canvas;
    this.index = index;
    last = new Pixel(-1, -1);
    dots = new ArrayList<Pixel>();
    
    DrawingScene drawingScene = canvas.sceneManager.drawingScene;
    mode = drawingScene.getMode();
    if (drawingScene.patternSet()) {
      pattern = drawingScene.getCurrentPattern();
      
      MyPixmap image = drawingScene.drawPattern(index);
      
      patternHeight = image.getHeight();
      patternWidth = image.getWidth();
      
      // copy the pattern pixels so they stay available after the pixmap changes
      ByteBuffer patternPixels = image.getPixels();
      patternBytes = ByteBuffer.allocate(patternPixels.capacity());           
      ((Buffer) patternPixels).rewind();
      patternBytes.put(patternPixels);
      ((Buffer) patternPixels).rewind();
      ((Buffer) patternBytes).flip();
    }
  }
  
  protected void drawDot(int dotCenterX, int dotCenterY, MyPixmap pixmap) {
      // Top-left corner of the map centred on the dot. For a 9-wide map at (20,30) this is
      // (16,26).
      int minx = dotCenterX - map.length / 2;
      int miny = dotCenterY - map.length / 2;
      if (pattern == -1) {
        for (int i = 0; i < map.length; i++) {
          for (int j = 0; j < map[i].length; j++) {
            int x = minx + i; 
            if (x < 0 || x >= Canvas.imgWidth) continue;
            int y = miny + j; 
            if (y < 0 || y >= Canvas.imgHeight) continue;
            if (mode == DrawingScene.Mode.FULL || canvas.pixelsIndex[x][y] == index) {
              // The low byte of the RGBA colour is its alpha, scaled by the map entry. For
              // example, alpha 200 with entry 128 gives 200*128/255 = 100.
              int a = color&0xff;
              a = a * map[i][j] / 255;
              pixmap.drawPixel(x, y, (color&0xffffff00) | a);
            }
          }
        }
      } else {
        for (int i = 0; i < map.length; i++) {
          for (int j = 0; j < map[i].length; j++) {
            int x = minx + i; 
            if (x < 0 || x >= Canvas.imgWidth) continue;
            int y = miny + j; 
            if (y < 0 || y >= Canvas.imgHeight) continue;
            if (mode == DrawingScene.Mode.FULL || canvas.pixelsIndex[x][y] == index) {
              // alpha byte of the RGBA pattern pixel, rows read bottom-up
              int a = patternBytes.get((((patternHeight - miny - j - 1) * patternWidth + minx + i) * 4 + 3)) & 0xff;
              // This divides by 256, so pattern alpha 255 with entry 255 gives 254.
              a = a * map[i][j] / 256;
              // The scaled alpha replaces the colour's own alpha, while RGB still comes from
              // color.
              pixmap.drawPixel(x, y, (color&0xffffff00) | (a&0xff));
            }
          }
        }        
      }
  }
  
  @Override
  public void saveBegin(MyPixmap pixmap, MyPixmap pixmapLighting) {
    // The box is inclusive, so it holds maxx-minx+1 columns. RGB888 stores no alpha.
    beg = new MyPixmap(maxx - minx + 1, maxy - miny + 1, Pixmap.Format.RGB888);
    beg.drawPixmap(pixmap.getPixmap(), 0, 0, minx, miny, maxx - minx + 1, maxy - miny + 1);
  }

  @Override
  public void draw(MyPixmap pixmap, MyPixmap pixmapLighting) {
    for (int i = 0; i < dots.size(); i++) {
      drawDot(dots.get(i).x, dots.get(i).y, pixmap);
    }
  }
  
  @Override
  public void drawLine(Pixel pixelFrom, Pixel pixelTo, MyPixmap pixmap, MyPixmap pixmapLighting) {
    Vector2 a = new Vector2(pixelFrom.x, pixelFrom.y);
    Vector2 b = new Vector2(pixelTo.x, pixelTo.y);
    float distance = b.dst(a);
    // Parameter step along the segment. With a 9-wide map, spacing 0.1 and distance 30, step =
    // 9/30*0.1 = 0.03, giving 34 samples. When the points coincide the step is infinite and only i
    // = 0 is sampled.
    float step = (float)map.length / distance * spacing;
    for (float i = 0; i < 1; i += step) {
      Vector2 v = a.cpy().lerp(b, i);
      Pixel pixel = new Pixel((int)v.x, (int)v.y);
      // Skips a sample lying closer than map.length*spacing to the last dot on both axes. For a
      // 9-wide map with spacing 0.1 that is under 0.9, so only the identical pixel is skipped.
      if (Math.abs(pixel.x - last.x) < map.length * spacing && Math.abs(pixel.y - last.y) < map.length * spacing) continue;

      dots.add(new Pixel(pixel.x, pixel.y));
      
      drawDot(pixel.x, pixel.y, pixmap);
      
      last.x = pixel.x;
      last.y = pixel.y;
      // The first dot initialises the box; later dots only widen it.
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
    // beg stays null until saveBegin runs.
    if (beg != null) {
      beg.dispose();
    }
  }
  
  @Override
  public MyPixmap getBeginPixmap() {
    return beg;
  }
  
  @Override
  public int getColor() {
    return color;
  }
  
  @Override
  public void undo(Canvas canvas) {
    // Restoring pixels is delegated to the canvas's undo/redo manager, which receives this action.
    canvas.undoRedoManager.undo(this);
  }
  
  @Override
  public void redo(Canvas canvas) {
    canvas.undoRedoManager.redo(this);
  }
  
  @Override
  public MyPixmap getBeginLightingPixmap() {
    return null;
  }

  @Override
  public Tool getType() {
    return null;
  }
  
  @Override
  public int getIndex() {
    return index;
  }
}
