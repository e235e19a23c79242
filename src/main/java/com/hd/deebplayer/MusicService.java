package com.hd.deebplayer;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.hd.deebplayer.bus.MetaChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays MusicPlayer's queue with a MediaPlayer, one song after the other. It is driven by
 * intents with the action SERVICECMD and a CMDNAME extra: CMD_PLAY (sent by MusicPlayer) plays
 * the queue's current song, CMD_PAUSE pauses and CMD_STOP stops and ends the service (sent by
 * VideosDownload through WakefulBroadcastReceiver before a video plays).
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "MusicService";

    public static final String SERVICECMD = "com.hd.deebplayer.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMD_PLAY = "play";
    public static final String CMD_PAUSE = "pause";
    public static final String CMD_STOP = "stop";

    private MediaPlayer mPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        MusicPlayer.setService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (SERVICECMD.equals(intent.getAction())) {
                String command = intent.getStringExtra(CMDNAME);
                if (CMD_PLAY.equals(command)) {
                    playCurrent();
                } else if (CMD_PAUSE.equals(command)) {
                    pause();
                } else if (CMD_STOP.equals(command)) {
                    releasePlayer();
                    stopSelf();
                }
            }
            // A start through WakefulBroadcastReceiver holds a wake lock until this is called;
            // for any other intent it does nothing.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (MusicPlayer.getService() == this) {
            MusicPlayer.setService(null);
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (MusicPlayer.moveToNext()) {
            playCurrent();
        } else {
            releasePlayer();
        }
    }

    void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Plays the queue's current song from its start. A song that cannot be played (its row or
     * file is gone) is skipped in favour of the next one.
     */
    private void playCurrent() {
        releasePlayer();
        do {
            long id = MusicPlayer.getCurrentAudioId();
            if (id == -1) {
                return;
            }
            String path = getPath(id);
            if (path != null) {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                    player.setOnCompletionListener(this);
                    player.start();
                    mPlayer = player;
                    EventBus.getDefault().post(new MetaChangedEvent());
                    return;
                } catch (Exception e) {
                    Log.e(TAG, "Cannot play " + path, e);
                    player.release();
                }
            }
        } while (MusicPlayer.moveToNext());
    }

    /**
     * The file path (_data) of the song, or null when the media store has no such row.
     */
    private String getPath(long id) {
        Cursor cursor = getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
