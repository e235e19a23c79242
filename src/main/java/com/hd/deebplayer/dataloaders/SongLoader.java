package com.hd.deebplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.hd.deebplayer.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's music from the media store. Only rows marked as music and with a title are
 * songs; ringtones, notification sounds and untitled files are left out.
 */
public class SongLoader {

    private static final String MUSIC_SELECTION = MediaStore.Audio.Media.IS_MUSIC + "=1 AND "
            + MediaStore.Audio.Media.TITLE + " != ''";

    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID
    };

    /**
     * All songs, sorted by title. Empty when the media store gives no cursor.
     */
    public static List<Song> getAllSongs(Context context) {
        return getSongsForCursor(makeSongCursor(context, null, null), Integer.MAX_VALUE);
    }

    /**
     * Songs whose title contains the query (SQL LIKE, so case does not matter for ASCII letters),
     * sorted by title, at most limit of them.
     */
    public static List<Song> searchSongs(Context context, String searchString, int limit) {
        Cursor cursor = makeSongCursor(context, MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]{"%" + searchString + "%"});
        return getSongsForCursor(cursor, limit);
    }

    /**
     * Queries the music rows, narrowed by the extra selection when one is given. The values of
     * the extra selection travel as arguments.
     */
    private static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs) {
        String fullSelection = MUSIC_SELECTION;
        if (selection != null) {
            fullSelection = fullSelection + " AND " + selection;
        }
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, fullSelection, selectionArgs, MediaStore.Audio.Media.TITLE);
    }

    /**
     * Turns the cursor's rows into songs, stopping after limit rows, and closes the cursor.
     */
    private static List<Song> getSongsForCursor(Cursor cursor, int limit) {
        List<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        try {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int trackColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
            int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            while (songs.size() < limit && cursor.moveToNext()) {
                songs.add(new Song(
                        cursor.getLong(idColumn),
                        albumIdColumn >= 0 ? cursor.getLong(albumIdColumn) : -1,
                        artistIdColumn >= 0 ? cursor.getLong(artistIdColumn) : -1,
                        cursor.getString(titleColumn),
                        artistColumn >= 0 ? cursor.getString(artistColumn) : "",
                        albumColumn >= 0 ? cursor.getString(albumColumn) : "",
                        durationColumn >= 0 ? cursor.getInt(durationColumn) : -1,
                        trackColumn >= 0 ? cursor.getInt(trackColumn) : -1));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
