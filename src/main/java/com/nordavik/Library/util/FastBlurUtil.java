package com.nordavik.Library.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a background picture: scales it down, then runs a box blur over the pixels.
 */
public class FastBlurUtil {

    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    /**
     * Null in, null out. The result is a new mutable bitmap about 1/8 the size, and the source is
     * never recycled.
     */
    public static Bitmap fastBlur(Context context, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Never below 1 pixel each way, e.g. a 100x60 source gives 12x7 and a 5x5 source gives
        // 1x1.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // A mutable ARGB_8888 copy, so setPixels works and every pixel is one int with alpha in
        // the top byte.
        Bitmap bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // createScaledBitmap can return the source itself when the size does not change; that one
        // must not be recycled.
        if (scaled != source && scaled != bitmap) {
            scaled.recycle();
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[width * height];
        // Horizontal pass into temp, then vertical pass back into pixels.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                temp[y * width + x] = average(pixels, y * width, 1, x, width);
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixels[y * width + x] = average(temp, x, width, y, height);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Mean colour of the pixels within RADIUS of index pos on one row or column, which starts at
     * start and has count pixels spaced step apart.
     */
    private static int average(int[] src, int start, int step, int pos, int count) {
        int a = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        int n = 0;
        // The window is clipped at the edges, so edge pixels average fewer neighbours; at most
        // 2*RADIUS+1 = 9.
        int from = Math.max(0, pos - RADIUS);
        int to = Math.min(count - 1, pos + RADIUS);
        for (int i = from; i <= to; i++) {
            int c = src[start + i * step];
            a += (c >>> 24) & 0xFF;
            r += (c >> 16) & 0xFF;
            g += (c >> 8) & 0xFF;
            b += c & 0xFF;
            n++;
        }
        // n is at least 1 because pos always lies in 0..count-1, and the sums stay far below int
        // overflow.
        return ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
    }
}
