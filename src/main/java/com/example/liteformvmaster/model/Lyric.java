/*
 * Holds a single private text field and has no accessors.
 */
package com.example.liteformvmaster.model;

/**
 * A lyric line of a song.
 */
public class Lyric {
    private String line;
}
