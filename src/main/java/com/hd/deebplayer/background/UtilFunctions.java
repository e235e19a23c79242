package com.hd.deebplayer.background;

import java.util.ArrayList;

/**
 * Holds the video list that VideoPlayService plays; PlayerConstants.SONG_NUMBER indexes it.
 */
public class UtilFunctions {

    private static ArrayList<MediaItem> mediaItems = new ArrayList<>();

    /**
     * Keeps a copy, because the caller clears and refills its own list on a background thread
     * when it reloads.
     */
    public static void setMediaItems(ArrayList<MediaItem> items) {
        mediaItems = items == null ? new ArrayList<MediaItem>() : new ArrayList<>(items);
    }

    public static ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }
}
