package com.hd.deebplayer.background;

/**
 * What VideoPlayService plays next: the item index in UtilFunctions' list, the start offset in
 * milliseconds, and whether playback is paused.
 */
public class PlayerConstants {

    public static boolean SONG_PAUSED = false;
    public static int SONG_NUMBER = 0;
    public static long CURRENT_DURATION = 0;
}
