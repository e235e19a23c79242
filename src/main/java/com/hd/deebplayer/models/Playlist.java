package com.hd.deebplayer.models;

/**
 * An audio playlist: a device playlist of the media store, or an automatic one that
 * PlaylistLoader computes from the library. songCount is the number of songs it holds.
 */
public class Playlist {

    public final long id;
    public final String name;
    public final int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
