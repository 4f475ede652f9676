/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves.
 * getDirectGraphics hands back a DirectGraphics that draws a translucent polygon through MIDP:
 * the pixels inside the polygon are blended by drawing them as an image with alpha
 * (MicroEmulator's Graphics.drawRGB overwrites the pixels instead of blending them).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    minX = Math.min(minX, xs[xOff + i]);
                    maxX = Math.max(maxX, xs[xOff + i]);
                    minY = Math.min(minY, ys[yOff + i]);
                    maxY = Math.max(maxY, ys[yOff + i]);
                }
                int w = maxX - minX, h = maxY - minY;
                if (w <= 0 || h <= 0) {
                    return;
                }
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        if (inside(xs, xOff, ys, yOff, n, minX + x + 0.5, minY + y + 0.5)) {
                            pixels[y * w + x] = argb;
                        }
                    }
                }
                g.drawImage(Image.createRGBImage(pixels, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
            }
        };
    }

    /** Even-odd rule point-in-polygon test. */
    static boolean inside(int[] xs, int xOff, int[] ys, int yOff, int n, double px, double py) {
        boolean in = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xs[xOff + i], yi = ys[yOff + i], xj = xs[xOff + j], yj = ys[yOff + j];
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }
}
