/*
 * Builds the song-list address by adding /lyric_songs to the base, which is read again on every
 * call.
 */
package com.example.liteformvmaster.utils;

/**
 * Addresses of the song server. Its base is the "lyrics.server" setting, which points at this
 * machine unless it is set.
 */
public class ApiUtils {
    public static String getLyricSongs() {
        return System.getProperty("lyrics.server", "http://127.0.0.1:8080") + "/lyric_songs";
    }
}
