package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Stand-in for the photo filters' thumbnail: a picture and the filter to show on it.
 */
public class ThumbnailItem {
    public Bitmap image;
    public Filter filter;
}
