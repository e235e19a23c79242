package com.hd.deebplayer.background;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.utils.DeebUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays a video of UtilFunctions' list as audio only, so it goes on with the screen closed. The
 * item is PlayerConstants.SONG_NUMBER and playback starts at PlayerConstants.CURRENT_DURATION
 * milliseconds; the start intent's "position" and "duration" extras override both. While it
 * plays it runs in the foreground, and its notification opens Main2player on the same video.
 */
public class VideoPlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "VideoPlayService";
    public static final int NOTIFICATION_ID = 1004;

    /**
     * Where pauseMedia() left playback, in milliseconds. Main2player resumes the video from it.
     */
    public static int resumePosition;

    /**
     * The running service, so the static pauseMedia() can reach it; null when none runs.
     */
    private static VideoPlayService instance;

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private long startPosition;

    public class LocalBinder extends Binder {
        public VideoPlayService getService() {
            return VideoPlayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("position")) {
                PlayerConstants.SONG_NUMBER = intent.getIntExtra("position", 0);
            }
            if (intent.hasExtra("duration")) {
                PlayerConstants.CURRENT_DURATION = intent.getLongExtra("duration", 0L);
            }
        }
        playCurrentItem();
        return START_NOT_STICKY;
    }

    /**
     * Replaces any current playback with item SONG_NUMBER. An index outside the list, or a file
     * the player cannot open, stops the service.
     */
    private void playCurrentItem() {
        ArrayList<MediaItem> items = UtilFunctions.getMediaItems();
        int number = PlayerConstants.SONG_NUMBER;
        if (items == null || number < 0 || number >= items.size()) {
            Log.w(TAG, "No media item at " + number);
            stopSelf();
            return;
        }
        releasePlayer();
        startPosition = PlayerConstants.CURRENT_DURATION;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(items.get(number).getPath());
            mediaPlayer.prepareAsync();
            showNotification(number, items.get(number).getPath());
        } catch (Exception e) {
            // IOException for an unreadable file, IllegalArgumentException for a bad path.
            Log.e(TAG, "Cannot play " + items.get(number).getPath(), e);
            stopSelf();
        }
    }

    /**
     * Puts the service in the foreground with a notification that opens Main2player on the item,
     * which then resumes the video where this service has got to.
     */
    private void showNotification(int number, String path) {
        String videoName = FilenameUtils.removeExtension(new File(path).getName());
        Intent intent = new Intent(getApplicationContext(), Main2player.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intVariableName", number);
        intent.putExtra("videoName", videoName);
        intent.putExtra("fromService", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationChannelId = "deeb_video_as_audio" + NOTIFICATION_ID;
        if (DeebUtils.isOreo()) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "DEEB Video as Audio", NotificationManager.IMPORTANCE_LOW);
            NotificationManagerCompat.from(this).createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                .setShowWhen(false)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(videoName)
                .setContentText(getString(R.string.videos_play_as_audio))
                .setContentIntent(pendingIntent);
        startForeground(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.seekTo((int) startPosition);
        if (!PlayerConstants.SONG_PAUSED) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + "/" + extra);
        stopSelf();
        return true;
    }

    /**
     * Pauses the running service and stores its position in resumePosition. Before the player is
     * prepared the position is the one it was asked to start from.
     */
    public static void pauseMedia() {
        VideoPlayService service = instance;
        if (service == null) {
            return;
        }
        PlayerConstants.SONG_PAUSED = true;
        if (service.mediaPlayer != null && service.prepared) {
            if (service.mediaPlayer.isPlaying()) {
                service.mediaPlayer.pause();
            }
            resumePosition = service.mediaPlayer.getCurrentPosition();
        } else {
            resumePosition = (int) service.startPosition;
        }
        PlayerConstants.CURRENT_DURATION = resumePosition;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
