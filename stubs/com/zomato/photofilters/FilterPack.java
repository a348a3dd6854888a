package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo filters' ready-made pack: named filters, each a different mix.
 */
public class FilterPack {
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Bright", 40, 1f, 1f, 1f, 1f, 1f));
        filters.add(new Filter("Contrast", 0, 1.5f, 1.1f, 1f, 1f, 1f));
        filters.add(new Filter("Mono", 0, 1.1f, 0f, 1f, 1f, 1f));
        filters.add(new Filter("Warm", 10, 1f, 1.1f, 1.15f, 1f, 0.8f));
        filters.add(new Filter("Cool", 0, 1f, 1f, 0.8f, 1f, 1.2f));
        filters.add(new Filter("Vintage", -10, 0.8f, 0.6f, 1.1f, 1f, 0.75f));
        filters.add(new Filter("Vivid", 0, 1.2f, 1.6f, 1f, 1f, 1f));
        return filters;
    }
}
