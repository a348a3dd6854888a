/*
 * Copies the bitmap unless it may be blurred in place, then runs the separable box blur three
 * times over an int pixel array and writes the result back.
 */
package com.example.liteformvmaster.stickers;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur over rows and columns, which comes close to a
 * gaussian blur of the given radius.
 */
public class FastBlur {

    public static Bitmap doBlur(Context context, Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // A mutable bitmap that may be reused is blurred in place and returned; otherwise a
        // mutable ARGB copy is blurred and the input stays untouched.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius under 1 returns the bitmap unchanged, which may be the fresh copy.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs rows into buffer (step 1, rows w apart), then columns back into pixels
        // (step w, columns 1 apart), so the result is in pixels again after every pass.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each line of src into dst: lines are `length` long with `step` between pixels and
     * `lineStep` between lines. Each pixel becomes the mean of the pixels within radius, edges
     * repeated.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
        // The window covers 2 × radius + 1 pixels: 5 for radius 2.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the running sums for pixel 0; indexes below 0 clamp to the first pixel, so
            // with radius 2 the window holds pixel 0 three times, plus pixels 1 and 2.
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + Math.min(Math.max(i, 0), length - 1) * step];
                // The unsigned shift makes an opaque alpha of 0xff count as 255 rather than -1.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                // The window slides by dropping the pixel at i - radius and adding the one at i +
                // radius + 1, both clamped, so each step costs the same at any radius; with radius
                // 2, step 0 drops pixel 0 and adds pixel 3.
                int out = src[start + Math.max(i - radius, 0) * step];
                int in = src[start + Math.min(i + radius + 1, length - 1) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
