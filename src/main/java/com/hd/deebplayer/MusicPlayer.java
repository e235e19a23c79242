package com.hd.deebplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.hd.deebplayer.utils.DeebUtils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The static front of MusicService. The play queue (song ids and the index of the current one)
 * lives here, so the lists can read the playing song without binding to the service; the service
 * plays whatever the queue's current item is. Methods that must start playback send MusicService
 * the CMD_PLAY command; pause and isPlaying ask the running service directly.
 */
public class MusicPlayer {

    private static long[] sQueue = new long[0];
    /**
     * Index of the current song in sQueue; -1 exactly when the queue is empty.
     */
    private static int sQueuePosition = -1;
    /**
     * The running service, set by MusicService in onCreate and cleared in onDestroy.
     */
    private static volatile MusicService sService;

    static void setService(MusicService service) {
        sService = service;
    }

    static MusicService getService() {
        return sService;
    }

    /**
     * Empties the queue. A song that is playing plays on to its end, and then playback stops.
     */
    public static synchronized void clearQueue() {
        sQueue = new long[0];
        sQueuePosition = -1;
    }

    /**
     * Appends list to the queue. When the queue was empty, the first appended song starts
     * playing. sourceId and sourceType name where the songs came from; the queue does not keep
     * them.
     */
    public static void addToQueue(Context context, long[] list, long sourceId, DeebUtils.IdType sourceType) {
        if (list == null || list.length == 0) {
            return;
        }
        boolean wasEmpty;
        synchronized (MusicPlayer.class) {
            wasEmpty = sQueue.length == 0;
            long[] queue = new long[sQueue.length + list.length];
            System.arraycopy(sQueue, 0, queue, 0, sQueue.length);
            System.arraycopy(list, 0, queue, sQueue.length, list.length);
            sQueue = queue;
            if (wasEmpty) {
                sQueuePosition = 0;
            }
        }
        if (wasEmpty) {
            startPlayback(context);
        }
    }

    /**
     * Replaces the queue with list and plays the song at position (the first song when position
     * is out of range). With forceShuffle the songs are shuffled and the first of the shuffled
     * queue plays.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId,
                               DeebUtils.IdType sourceType, boolean forceShuffle) {
        if (list == null || list.length == 0) {
            return;
        }
        long[] queue = list.clone();
        if (position < 0 || position >= queue.length) {
            position = 0;
        }
        if (forceShuffle) {
            Random random = new Random();
            for (int i = queue.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                long swap = queue[i];
                queue[i] = queue[j];
                queue[j] = swap;
            }
            position = 0;
        }
        synchronized (MusicPlayer.class) {
            sQueue = queue;
            sQueuePosition = position;
        }
        startPlayback(context);
    }

    /**
     * Inserts list right after the current song, so it plays when the current song ends. With an
     * empty queue, list becomes the queue and starts playing.
     */
    public static void playNext(Context context, long[] list, long sourceId, DeebUtils.IdType sourceType) {
        if (list == null || list.length == 0) {
            return;
        }
        boolean wasEmpty;
        synchronized (MusicPlayer.class) {
            wasEmpty = sQueue.length == 0;
            if (wasEmpty) {
                sQueue = list.clone();
                sQueuePosition = 0;
            } else {
                int insertAt = sQueuePosition + 1;
                long[] queue = new long[sQueue.length + list.length];
                System.arraycopy(sQueue, 0, queue, 0, insertAt);
                System.arraycopy(list, 0, queue, insertAt, list.length);
                System.arraycopy(sQueue, insertAt, queue, insertAt + list.length, sQueue.length - insertAt);
                sQueue = queue;
            }
        }
        if (wasEmpty) {
            startPlayback(context);
        }
    }

    /**
     * Pauses the running service's playback; nothing happens when no service runs.
     */
    public static void pause() {
        MusicService service = sService;
        if (service != null) {
            service.pause();
        }
    }

    public static boolean isPlaying() {
        MusicService service = sService;
        return service != null && service.isPlaying();
    }

    /**
     * The id of the queue's current song, -1 when the queue is empty.
     */
    public static synchronized long getCurrentAudioId() {
        if (sQueuePosition >= 0 && sQueuePosition < sQueue.length) {
            return sQueue[sQueuePosition];
        }
        return -1;
    }

    /**
     * Makes the song after the current one current. Returns false, leaving the queue as it is,
     * when the current song is the last.
     */
    static synchronized boolean moveToNext() {
        if (sQueuePosition + 1 < sQueue.length) {
            sQueuePosition++;
            return true;
        }
        return false;
    }

    /**
     * Asks MusicService, started if needed, to play the queue's current song.
     */
    private static void startPlayback(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(MusicService.SERVICECMD);
        intent.putExtra(MusicService.CMDNAME, MusicService.CMD_PLAY);
        context.startService(intent);
    }

    /**
     * Creates an empty device playlist. Returns its id, or -1 when the name is empty, a playlist
     * of that name exists, or the media store refuses the row.
     */
    public static long createPlaylist(Context context, String name) {
        if (name == null || TextUtils.isEmpty(name.trim())) {
            return -1;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.Playlists.NAME + " = ?", new String[]{name}, null);
        if (cursor != null) {
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (exists) {
                return -1;
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        return ContentUris.parseId(uri);
    }

    /**
     * Adds the songs to the end of the playlist, skipping the ones it already holds, and toasts
     * how many were added.
     */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        // the songs already in the playlist and the last play order used
        Set<Long> present = new HashSet<>();
        int playOrder = 0;
        Cursor cursor = resolver.query(membersUri,
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                present.add(cursor.getLong(0));
                playOrder = Math.max(playOrder, cursor.getInt(1));
            }
            cursor.close();
        }

        int inserted = 0;
        if (ids != null) {
            for (long id : ids) {
                if (!present.add(id)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++playOrder);
                if (resolver.insert(membersUri, values) != null) {
                    inserted++;
                }
            }
        }

        String message = context.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, inserted, inserted);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
