package com.hd.deebplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.hd.deebplayer.DeebApp;
import com.hd.deebplayer.R;
import com.hd.deebplayer.entities.VideoPlaylist;
import com.hd.deebplayer.models.Playlist;
import com.hd.deebplayer.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the audio playlists of the device's media store, the automatic playlists computed from the
 * library, and the video playlists stored in the app database.
 */
public class PlaylistLoader {

    /**
     * Id of the automatic "Last added" playlist: the songs added in the last four weeks.
     */
    public static final long LAST_ADDED_PLAYLIST_ID = -1;

    /**
     * Id of the automatic "All songs" playlist: every song of the library.
     */
    public static final long ALL_SONGS_PLAYLIST_ID = -2;

    /**
     * Four weeks in seconds, the unit of MediaStore's date_added column.
     */
    private static final long LAST_ADDED_CUTOFF_SECONDS = 4L * 7 * 24 * 60 * 60;

    /**
     * Only music with a title, as the Songs tab lists it.
     */
    private static final String MUSIC_SELECTION = MediaStore.Audio.Media.IS_MUSIC + "=1 AND "
            + MediaStore.Audio.Media.TITLE + " != ''";

    /**
     * The stored video playlists as the last prefetch read them. Room refuses queries on the main
     * thread, where callers ask for this list, so it is read in the background ahead of time and
     * replaced as a whole when each read returns.
     */
    private static List<VideoPlaylist> sYoutubePlaylists = new ArrayList<>();
    private static final Object sYoutubeLock = new Object();

    /**
     * The device's audio playlists sorted by name, each with its song count. With showAuto the
     * automatic playlists of getDefaultPlaylist come first.
     */
    public static List<Playlist> getPlaylists(Context context, boolean showAuto) {
        List<Playlist> playlists = new ArrayList<>();
        if (showAuto) {
            playlists.addAll(getDefaultPlaylist(context));
        }

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.NAME + " ASC");
        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
                int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    playlists.add(new Playlist(id, cursor.getString(nameIndex), getSongCountForPlaylist(context, id)));
                }
            } finally {
                cursor.close();
            }
        }
        return playlists;
    }

    /**
     * The automatic playlists. They are computed from the library on each call and never stored:
     * "Last added" (LAST_ADDED_PLAYLIST_ID) and "All songs" (ALL_SONGS_PLAYLIST_ID).
     */
    public static List<Playlist> getDefaultPlaylist(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        playlists.add(new Playlist(LAST_ADDED_PLAYLIST_ID, context.getString(R.string.playlists_last_added),
                getLastAddedSongs(context).size()));
        playlists.add(new Playlist(ALL_SONGS_PLAYLIST_ID, context.getString(R.string.playlists_all_songs),
                getAllSongs(context).size()));
        return playlists;
    }

    /**
     * The songs of an audio playlist in their play order. The automatic ids give the songs their
     * playlists are computed from.
     */
    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        if (playlistId == LAST_ADDED_PLAYLIST_ID) {
            return getLastAddedSongs(context);
        }
        if (playlistId == ALL_SONGS_PLAYLIST_ID) {
            return getAllSongs(context);
        }

        List<Song> songs = new ArrayList<>();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.AudioColumns.ALBUM_ID,
                        MediaStore.Audio.AudioColumns.ARTIST_ID,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.TRACK},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    songs.add(new Song(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5),
                            cursor.getInt(6), cursor.getInt(7)));
                }
            } finally {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * A copy of the video playlists read by the last prefetch. It never queries, so it is safe on
     * the main thread; before the first prefetch returns it is empty.
     */
    public static List<VideoPlaylist> getYoutubePlayLists(Context context, boolean showAuto) {
        synchronized (sYoutubeLock) {
            return new ArrayList<>(sYoutubePlaylists);
        }
    }

    /**
     * Reads the stored video playlists off the main thread and replaces the cache that
     * getYoutubePlayLists copies as soon as the read returns.
     */
    public static void preFetchYoutubePlayList(Context context, boolean showAuto) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                List<VideoPlaylist> playlists = DeebApp.getInstance().getDB().videoPlaylistDao().getAll();
                synchronized (sYoutubeLock) {
                    sYoutubePlaylists = playlists != null ? new ArrayList<>(playlists) : new ArrayList<VideoPlaylist>();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Number of member rows of a device playlist.
     */
    private static int getSongCountForPlaylist(Context context, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Songs added in the last four weeks, newest first. The age is checked here rather than in
     * the selection, so no value goes into the query.
     */
    private static List<Song> getLastAddedSongs(Context context) {
        long cutoff = System.currentTimeMillis() / 1000 - LAST_ADDED_CUTOFF_SECONDS;
        List<Song> songs = new ArrayList<>();
        Cursor cursor = querySongs(context, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (cursor.getLong(8) >= cutoff) {
                        songs.add(songFromCursor(cursor));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * Every song of the library, sorted by title.
     */
    private static List<Song> getAllSongs(Context context) {
        List<Song> songs = new ArrayList<>();
        Cursor cursor = querySongs(context, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    songs.add(songFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * The library's music, with the columns songFromCursor reads and date_added at index 8.
     */
    private static Cursor querySongs(Context context, String sortOrder) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.DATE_ADDED},
                MUSIC_SELECTION, null, sortOrder);
    }

    private static Song songFromCursor(Cursor cursor) {
        return new Song(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5),
                cursor.getInt(6), cursor.getInt(7));
    }
}
