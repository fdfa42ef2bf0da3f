/*
 * Converts colours between packed RGBA8888 ints and hue, saturation and value, and tests whether a
 * point lies in a rectangle, edges included.
 */
package com.jalrabex.malowanki.game;

import com.badlogic.gdx.math.Vector3;

public class Utils {

    /**
     * Hue is in degrees from 0 to 360, and saturation and value are from 0 to 1; the result packs
     * red, green and blue into the top three bytes with alpha 255. Example: hue 120 with both set
     * to 1 gives H 2 and X 0, so the H < 3 branch yields 0x00FF00FF.
     */
    public static int HSV2RGB(double hue, double saturation, double value) {
        double r, g, b;

        double C = value * saturation;
        double H = hue / 60d;
        double X = C * (1d - Math.abs((H % 2d) - 1D));

        if (H < 1D) {
            r = C;
            g = X;
            b = 0D;
        } else if (H < 2D) {
            r = X;
            g = C;
            b = 0D;
        } else if (H < 3D) {
            r = 0D;
            g = C;
            b = X;
        } else if (H < 4D) {
            r = 0D;
            g = X;
            b = C;
        } else if (H < 5D) {
            r = X;
            g = 0D;
            b = C;
        } else {
            r = C;
            g = 0D;
            b = X;
        }

        // M raises all three channels by the same amount, so the largest one reaches value.
        double M = value - C;
        r += M;
        g += M;
        b += M;

        return (int)(r * 255) << 24 | (int)(g * 255) << 16 | (int)(b * 255) << 8 | 255;
    }

    /**
     * Returns hue in degrees in x, saturation in y and value in z, reading only the top three
     * bytes.
     */
    public static Vector3 RGB2HSV(int rgb) {
        double r = ((rgb >>> 24) & 255) / 255d;
        double g = ((rgb >>> 16) & 255) / 255d;
        double b = ((rgb >>> 8) & 255) / 255d;
        double h = 0d;
        double s = 0d;
        double v = 0d;

        double Cmin = Math.min(Math.min(r, g), b);
        double Cmax = Math.max(Math.max(r, g), b);
        double D = Cmax - Cmin;

        if (D < 1e-9) {
            h = 0d;
        } else {
            if (r >= g && r >= b) {
                h = ((g - b) / D) % 6d;
            } else if (g >= r && g >= b) {
                h = ((b - r) / D) + 2d;
            } else if (b >= r && b >= g) {
                h = ((r - g) / D) + 4d;
            }

            h *= 60d;
        }

        // The red-dominant branch can give a negative hue, e.g. r 1, g 0, b 0.5 gives -30, which
        // this step turns into 330.
        h = (h + 360d) % 360d;

        if (Cmax < 1e-9) {
            s = 0d;
        } else {
            s = D / Cmax;
        }

        v = Cmax;

        return new Vector3((float)h, (float)s, (float)v);
    }

    public static boolean inRect(float x, float y, float left, float top, float width, float height) {
        // Both edges count as inside, so left + width itself is a hit.
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    public static boolean inRect(int x, int y, int left, int top, int width, int height) {
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }
}
