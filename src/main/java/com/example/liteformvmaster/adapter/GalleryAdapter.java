/*
 * A single static field shared across screens, starting as "r".
 */
package com.example.liteformvmaster.adapter;

/**
 * Holds the frame mode chosen on the arrange screen: "r" fits each picture on a blurred copy of
 * itself, any other value crops it to fill the frame.
 */
public class GalleryAdapter {
    public static String st = "r";
}
