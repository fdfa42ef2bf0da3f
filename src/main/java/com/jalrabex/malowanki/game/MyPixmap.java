/*
 * Wraps a libGDX Pixmap and forwards drawing, colour, pixel and format calls to it unchanged.
 * Every constructor ends by switching the wrapped pixmap to bilinear filtering, so scaled
 * drawPixmap calls are smoothed unless setFilter changes it later. getPixmap exposes the wrapped
 * object for code that needs a plain Pixmap, such as building a Texture.
 */
package com.jalrabex.malowanki.game;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.nio.ByteBuffer;

public class MyPixmap {
    /**
     * getPixmap hands out this same object, so disposing through either the wrapper or the
     * returned Pixmap frees both.
     */
    private Pixmap pixmap;

    /**
     * With Blending.None, drawPixel and other draws overwrite pixels, alpha included, instead of
     * compositing them; SavingManager relies on this to write alpha directly.
     */
    public void setBlending(Pixmap.Blending blending) {
        pixmap.setBlending(blending);
    }

    public void setFilter(Pixmap.Filter filter) {
        pixmap.setFilter(filter);
    }

    /**
     * Takes the same RGBA8888 packing that getPixel returns.
     */
    public void setColor(int rgba8888) {
        pixmap.setColor(rgba8888);
    }

    public void setColor(float r, float g, float b, float a) {
        pixmap.setColor(r, g, b, a);
    }

    public void setColor(Color color) {
        pixmap.setColor(color);
    }

    public void fill() {
        pixmap.fill();
    }

    public void drawLine(int x, int y, int x2, int y2) {
        pixmap.drawLine(x, y, x2, y2);
    }

    public void drawRectangle(int x, int y, int width, int height) {
        pixmap.drawRectangle(x, y, width, height);
    }

    public void drawPixmap(Pixmap pixmap, int x, int y) {
        this.pixmap.drawPixmap(pixmap, x, y);
    }

    public void drawPixmap(Pixmap pixmap, int x, int y, int srcx, int srcy, int srcWidth, int srcHeight) {
        this.pixmap.drawPixmap(pixmap, x, y, srcx, srcy, srcWidth, srcHeight);
    }

    /**
     * Scales the source rectangle to the destination size, smoothed by the filter set through
     * setFilter.
     */
    public void drawPixmap(Pixmap pixmap, int srcx, int srcy, int srcWidth, int srcHeight, int dstx, int dsty, int dstWidth, int dstHeight) {
        this.pixmap.drawPixmap(pixmap, srcx, srcy, srcWidth, srcHeight, dstx, dsty, dstWidth, dstHeight);
    }

    public void fillRectangle(int x, int y, int width, int height) {
        pixmap.fillRectangle(x, y, width, height);
    }

    public void drawCircle(int x, int y, int radius) {
        pixmap.drawCircle(x, y, radius);
    }

    public void fillCircle(int x, int y, int radius) {
        pixmap.fillCircle(x, y, radius);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        pixmap.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Returns RGBA8888, with red in bits 24 to 31 and alpha in bits 0 to 7.
     */
    public int getPixel(int x, int y) {
        return pixmap.getPixel(x, y);
    }

    public int getWidth() {
        return pixmap.getWidth();
    }

    public int getHeight() {
        return pixmap.getHeight();
    }

    public void dispose() {
        pixmap.dispose();
    }

    public void drawPixel(int fx, int fy) {
        pixmap.drawPixel(fx, fy);
    }

    public void drawPixel(int fx, int fy, int color) {
        pixmap.drawPixel(fx, fy, color);
    }

    public int getGLFormat() {
        return pixmap.getGLFormat();
    }

    public int getGLInternalFormat() {
        return pixmap.getGLInternalFormat();
    }

    public int getGLType() {
        return pixmap.getGLType();
    }

    /**
     * Raw pixel bytes in the pixmap's format; for RGBA8888 each pixel is four bytes in R, G, B, A
     * order.
     */
    public ByteBuffer getPixels() {
        return pixmap.getPixels();
    }

    public Pixmap.Format getFormat() {
        return pixmap.getFormat();
    }

    public Pixmap.Blending getBlending() {
        return pixmap.getBlending();
    }

    /**
     * Keeps the given Pixmap rather than copying it, and changes that pixmap's filter in place.
     */
    public MyPixmap(Pixmap pixmap) {
        this.pixmap = pixmap;
        pixmap.setFilter(Pixmap.Filter.BiLinear);
    }

    /**
     * Decodes an encoded image such as PNG from len bytes starting at offset.
     */
    public MyPixmap(byte[] encodedData, int offset, int len) {
        pixmap = new Pixmap(encodedData, offset, len);
        pixmap.setFilter(Pixmap.Filter.BiLinear);
    }

    public MyPixmap(FileHandle file) {
        pixmap = new Pixmap(file);
        pixmap.setFilter(Pixmap.Filter.BiLinear);
    }

    public MyPixmap(Gdx2DPixmap gdx2DPixmap) {
        pixmap = new Pixmap(gdx2DPixmap);
        pixmap.setFilter(Pixmap.Filter.BiLinear);
    }

    public MyPixmap(int width, int height, Pixmap.Format format) {
        pixmap = new Pixmap(width, height, format);
        pixmap.setFilter(Pixmap.Filter.BiLinear);
    }

    public Pixmap getPixmap() {
        return pixmap;
    }
}
