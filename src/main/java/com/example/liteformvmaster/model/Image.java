/*
 * The path is fixed at construction. check starts false and is changed by the gallery screens,
 * which uncheck every Image sharing a path.
 */
package com.example.liteformvmaster.model;

/**
 * A picture in a gallery folder, and whether it is chosen.
 */
public class Image {
    private final String path;
    private boolean check;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
