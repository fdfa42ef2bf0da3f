/*
 * Records placing a stamp sprite so the placement can be undone and redone. It paints nothing
 * itself, so its drawing methods are empty and its position, colour, snapshot and type getters
 * return zero or null.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.jalrabex.malowanki.game.MyPixmap;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.Pixel;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

public class AddStampAction implements Action {
  
  private MySprite stamp;
  
  public AddStampAction(MySprite stamp) {
    this.stamp = stamp;
  }
  
  @Override
  public int getX() {
    return 0;
  }

  @Override
  public int getY() {
    return 0;
  }

  @Override
  public int getIndex() {
    return 0;
  }

  @Override
  public void dispose() {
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
  public void saveBegin(MyPixmap pixmap, MyPixmap pixmapLighting) {
  }

  @Override
  public void draw(MyPixmap pixmap, MyPixmap pixmapLighting) {
  }

  @Override
  public void drawLine(Pixel pixelFrom, Pixel pixelTo, MyPixmap pixmap,
      MyPixmap pixmapLighting) {
  }

  @Override
  public void undo(Canvas canvas) {
    // Undo and redo pass the same stored sprite reference to the canvas, removing or re-adding
    // that one object.
    canvas.removeStamp(stamp);
  }

  @Override
  public void redo(Canvas canvas) {
    canvas.addStamp(stamp);
  }

  @Override
  public MyPixmap getBeginLightingPixmap() {
    return null;
  }

  @Override
  public Tool getType() {
    // A null type sets stamps apart from the stroke actions, whose getType returns a Tool.
    return null;
  }
}
