package com.jalrabex.malowanki.game.scenes.drawing;

/**
 * A point on the image or the screen, in whole pixels.
 */
public class Pixel {
    public int x, y;

    public Pixel() {
    }

    public Pixel(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
