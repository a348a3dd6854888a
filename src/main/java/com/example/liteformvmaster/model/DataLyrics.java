/*
 * Wraps the song list under a field named data, which is only read.
 */
package com.example.liteformvmaster.model;

import java.util.List;

/**
 * The server's reply to the song-list request.
 */
public class DataLyrics {
    private List<LyricSong> data;

    public List<LyricSong> getData() {
        return data;
    }
}
