/*
 * Holds one playable file: its path, which VideoPlayService hands to MediaPlayer, and its title,
 * album and artist tags. Each field stays null until it is set.
 */
package com.hd.deebplayer.background;

/**
 * One entry of the list VideoPlayService plays: the file's path and its display tags.
 */
public class MediaItem {

    private String title;
    private String album;
    private String artist;
    private String path;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
