/*
 * Pencil stroke: size 0 picks the first pencil map and size 1 the last, and dots are spaced at
 * 0.05 of the map width.
 */
package com.jalrabex.malowanki.game.scenes.drawing.actions;

import com.jalrabex.malowanki.game.scenes.drawing.Canvas;
import com.jalrabex.malowanki.game.scenes.drawing.Tool;

public class DrawActionPencil extends DrawAction {

  public DrawActionPencil(int color, int index, Canvas canvas, float ratio) {
    super(color, index, canvas);
    map = canvas.pencilMap[(int)(ratio * (canvas.pencilMap.length - 1))]; 
    spacing = 0.05f; 
  }
  
  @Override
  public Tool getType() {
    return Tool.PENCIL;
  }
}
