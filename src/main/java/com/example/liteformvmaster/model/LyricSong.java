/*
 * Holds a song's name, its audio address and its lyric address, read only through getters.
 */
package com.example.liteformvmaster.model;

/**
 * A song of the server's list. selected is the list's own state and never comes from the server.
 */
public class LyricSong {
    private String songName;
    private String songUrl;
    private String lyricUrl;
    /**
     * Being transient, it is left out of the serialized form, so each song starts unselected.
     */
    private transient boolean selected;

    public String getSongName() {
        return songName;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
