/*
 * Crayon stroke: size 0 picks the first crayon map and size 1 the last, and dots are spaced at
 * 0.15 of the map width.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

public class DrawActionCrayon extends DrawAction {

  public DrawActionCrayon(int color, int index, Canvas canvas, float crayonSize) {
    super(color, index, canvas);
    
    map = canvas.crayonMap[(int)(crayonSize * (canvas.crayonMap.length - 1))]; 
    spacing = 0.15f; 
  }

  @Override
  public Tool getType() {
    return Tool.CRAYON;
  }
}
