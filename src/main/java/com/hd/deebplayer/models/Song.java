package com.hd.deebplayer.models;

/**
 * One audio file of the device's media store, as SongLoader reads it. The lists, the queue and
 * the playlist dialogs only pass songs around, so the fields are read-only.
 */
public class Song {

    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    public final int duration;
    public final int trackNumber;

    /**
     * An empty song: every id is -1 and every text is empty.
     */
    public Song() {
        this(-1, -1, -1, "", "", "", -1, -1);
    }

    public Song(long id, long albumId, long artistId, String title, String artistName,
                String albumName, int duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }
}
