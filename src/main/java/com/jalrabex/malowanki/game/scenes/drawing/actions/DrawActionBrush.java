/*
 * Brush stroke: size 0 picks the first brush map and size 1 the last, and dots are spaced at 0.1
 * of the map width.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

public class DrawActionBrush extends DrawAction {

  public DrawActionBrush(int color, int index, Canvas canvas, float brushSize) {
    super(color, index, canvas);

    map = canvas.brushMap[(int)(brushSize * (canvas.brushMap.length - 1))]; 
    spacing = 0.1f; 
  }
  
  @Override
  public Tool getType() {
    return Tool.BRUSH;
  }

}
