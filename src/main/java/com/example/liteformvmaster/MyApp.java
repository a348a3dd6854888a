/*
 * Keeps the running Application reachable through getInstance and holds fields that every screen
 * reads and writes.
 */
package com.example.liteformvmaster;

import android.app.Application;

import java.util.ArrayList;

/**
 * App-wide state shared by the screens. The instance is set in onCreate, which runs before any
 * activity or fragment is constructed.
 */
public class MyApp extends Application {
    private static MyApp instance;

    /**
     * Turns the lyric lines of the preview and video frames to upper case; the settings toggle
     * flips it.
     */
    public boolean allCaps = false;
    /** True makes full-screen videos, false square ones. */
    public boolean isSquare = false;
    public boolean isCheckClick = false;
    /**
     * Final and handed out itself by getImageArray, so every screen works on this one list.
     */
    private final ArrayList<String> imageArray = new ArrayList<>();

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Paths of the chosen pictures, in the order they were chosen. */
    public ArrayList<String> getImageArray() {
        return imageArray;
    }
}
