package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo filters' thumbnail maker: collects thumbnails, then gives each one its
 * own small copy of its picture with its filter applied.
 */
public class ThumbnailsManager {
    private static final int SIZE = 120;
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static void addThumb(ThumbnailItem thumb) {
        thumbs.add(thumb);
    }

    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem thumb : thumbs) {
            Bitmap small = Bitmap.createScaledBitmap(thumb.image, SIZE, SIZE, true).copy(Bitmap.Config.ARGB_8888, true);
            ThumbnailItem item = new ThumbnailItem();
            item.filter = thumb.filter;
            item.image = thumb.filter.processFilter(small);
            processed.add(item);
        }
        return processed;
    }
}
