package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Stand-in for the photo filters' Filter: a named mix of brightness, contrast, saturation and a
 * colour tint, applied to every pixel.
 */
public class Filter {
    private final String name;
    private final int brightness;
    private final float contrast, saturation, red, green, blue;

    public Filter(String name, int brightness, float contrast, float saturation, float red, float green, float blue) {
        this.name = name;
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public String getName() {
        return name;
    }

    /** Filters the pixels in place when the bitmap is mutable, else a mutable copy. */
    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = adjust((p >> 16) & 0xff), g = adjust((p >> 8) & 0xff), b = adjust(p & 0xff);
            float grey = 0.3f * r + 0.59f * g + 0.11f * b;
            pixels[i] = (p & 0xff000000)
                    | clamp((grey + (r - grey) * saturation) * red) << 16
                    | clamp((grey + (g - grey) * saturation) * green) << 8
                    | clamp((grey + (b - grey) * saturation) * blue);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private float adjust(int channel) {
        return (channel - 128) * contrast + 128 + brightness;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
