/*
 * Three static fields and no methods; their values last as long as the process.
 */
package com.example.liteformvmaster.utils;

/**
 * State shared by the video screens: the last video made and the player's back-press count.
 */
public class ImageUtils {
    public static int count = 0;
    public static String video_url;
    public static boolean complete = false;
}
