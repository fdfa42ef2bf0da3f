/*
 * Defines one undoable edit on the drawing canvas. Stroke actions record dots, draw them onto a
 * colour pixmap and a lighting pixmap, and snapshot the touched region. Undo and redo hand the
 * action to the canvas.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.Pixel;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

public interface Action {
  public int getX();
  public int getY();
  public int getIndex();
  public void dispose();
  public MyPixmap getBeginPixmap();
  public int getColor();
  public void saveBegin(MyPixmap pixmap, MyPixmap pixmapLighting);
  public void draw(MyPixmap pixmap, MyPixmap pixmapLighting);
  public void drawLine(Pixel pixelFrom, Pixel pixelTo, MyPixmap pixmap, MyPixmap pixmapLighting);
  public void undo(Canvas canvas);
  public void redo(Canvas canvas);
  public MyPixmap getBeginLightingPixmap();
  public Tool getType();
}
