/*
 * Enumerates the nine kinds of drawing tool, one constant per tool.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

public enum Tool{
	FILL,
	BRUSH,
	PENCIL,
	CRAYON,
	SPRAY,
	LIGHT,
	SHADOW,
	ERASER,
	STAMP;

}
