/*
 * Pairs a folder path with its pictures. The list is kept, not copied, so marks set on its Image
 * objects show wherever the list is used.
 */
package com.example.liteformvmaster.model;

import java.util.ArrayList;

/**
 * A folder that holds pictures.
 */
public class GalleryModel {
    private final String path;
    private final ArrayList<Image> imageList;

    public GalleryModel(String path, ArrayList<Image> imageList) {
        this.path = path;
        this.imageList = imageList;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return imageList.size();
    }

    public ArrayList<Image> getImageList() {
        return imageList;
    }
}
