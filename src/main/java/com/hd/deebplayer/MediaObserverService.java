/*
 * Runs as a sticky started service that watches the external audio and video MediaStore tables and
 * announces newly added items. onStartCommand registers one ContentObserver per table. On each
 * change the observer reads the newest row through readFromAudioMediaStore or readFromMediaStore
 * and wraps it in a Media. It acts only when that file was modified within the last three seconds
 * and its path does not contain WhatsApp. A match builds a notification that opens MainActivity,
 * makes the service foreground with it and posts it; onDestroy unregisters both observers.
 */
package com.hd.deebplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.utils.DeebUtils;

import java.io.File;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

/**
 * Service to continue running in background and listening to changes in the media files.
 */
public class MediaObserverService extends Service {
    /**
     * Serves as the notification id, the PendingIntent request code and the channel id suffix for
     * audio. It differs from the video id, so the two notifications do not replace each other.
     */
    public static final int AUDIO_NOTIFICATION_ID = 1002;
    public static final int VIDEO_NOTIFICATION_ID = 1003;
    /**
     * Both observers are created together in onStartCommand, and a non-null audio observer means
     * registration has already happened.
     */
    private ContentObserver audioContentObserver;
    private ContentObserver videoContentObserver;
    /**
     * Set in onCreate, which runs before any onStartCommand, so it is ready when the observers
     * fire.
     */
    private NotificationManagerCompat mNotificationManagerCompat;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManagerCompat = NotificationManagerCompat.from(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call runs this again; the observer pair is registered only once. The
        // no-argument Handler binds to the calling thread's looper, so onChange, including the
        // query and bitmap decoding, runs on the main thread.
        if (audioContentObserver != null) {
            return START_STICKY;
        }
        audioContentObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Reads the most recently added music row, not necessarily the row that triggered
                // the change.
                Media changedItemMediaStoreMap = readFromAudioMediaStore(getApplicationContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                if (changedItemMediaStoreMap == null) {
                    return;
                }
                File changedFile = new File(changedItemMediaStoreMap.getFile().getPath());
                // File.lastModified returns 0 for a missing file, so a removed item gets a very
                // large age and fails the check below.
                Date lastModifiedDate = new Date(changedFile.lastModified());
                // Example: a file modified at 10,000 ms with now at 12,500 ms gives 2,500 ≤ 3000,
                // so the notification is posted. At 13,500 ms the age is 3,500 and the change is
                // ignored.
                if ((System.currentTimeMillis() - lastModifiedDate.getTime() <= 3000) && !changedItemMediaStoreMap.getFile().getPath().contains("WhatsApp")) {

                    String notificationBodyMessage = changedItemMediaStoreMap.getName();
                    Bitmap artBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_music2);
                    // readFromAudioMediaStore never sets a thumbnail path, so for audio the
                    // placeholder art is kept.
                    if (!TextUtils.isEmpty(changedItemMediaStoreMap.getThumbnailPath())) {
                        artBitmap = BitmapFactory.decodeFile(changedItemMediaStoreMap.getThumbnailPath());
                    }

                    // pending intent for starting the app from notification
                    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK is needed when starting from a non-activity context, and CLEAR_TOP
                    // brings an existing MainActivity to the top. The extras tell it the launch
                    // came from this notification, that the song tab applies and which
                    // notification id was used.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("fromNotification", true);
                    notificationIntent.putExtra("forSongTab", true);
                    notificationIntent.putExtra("notificationId", AUDIO_NOTIFICATION_ID);
                    // Using the notification id as the request code keeps the audio and video
                    // pending intents separate, even though both target MainActivity.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), AUDIO_NOTIFICATION_ID, notificationIntent, 0);
                    // create the notification channels if necessary on Oreo and above
                    String notificationChannelId = "deeb_new_audio_added" + AUDIO_NOTIFICATION_ID;
                    String notificationChanelName = "DEEB Audio Added";
                    // Calling this again with the same channel id does not add a second channel,
                    // so repeating it on every change is allowed.
                    if (DeebUtils.isOreo()) {
                        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChanelName, NotificationManager.IMPORTANCE_LOW);
                        mNotificationManagerCompat.createNotificationChannel(notificationChannel);
                    }
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MediaObserverService.this, notificationChannelId)
                            .setShowWhen(false).setColor(getResources().getColor(R.color.colorAccent))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(artBitmap)
                            .setContentTitle(getString(R.string.new_audio_added))
                            .setContentText(notificationBodyMessage)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                    Notification notification = mBuilder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // startForeground shows this notification and keeps the service in the
                    // foreground. notify then posts it under the same id, which replaces it rather
                    // than adding a copy.
                    startForeground(AUDIO_NOTIFICATION_ID, notification);

                    mNotificationManagerCompat.notify(AUDIO_NOTIFICATION_ID, notification);
                }
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The base two-argument onChange calls the one-argument version, so changes
                // reported with a URI still reach the logic above.
                super.onChange(selfChange, uri);
            }
        };
        // observe changes to the audio files
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioContentObserver);

        videoContentObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // The Images column constants used by readFromMediaStore name the same columns in
                // the video table. Thumbnails.DATA is also _data, so the thumbnail path here is
                // the video's own file path.
                Media changedItemMediaStoreMap = readFromMediaStore(getApplicationContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                if (changedItemMediaStoreMap == null) {
                    return;
                }

                File changedFile = new File(changedItemMediaStoreMap.getFile().getPath());
                Date lastModifiedDate = new Date(changedFile.lastModified());
                if ((System.currentTimeMillis() - lastModifiedDate.getTime() <= 3000) && !changedItemMediaStoreMap.getFile().getPath().contains("WhatsApp")) {
                    Bitmap artBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_music2);
                    // A thumbnail path that does not decode, such as the video file itself, keeps
                    // the placeholder.
                    if (!TextUtils.isEmpty(changedItemMediaStoreMap.getThumbnailPath())) {
                        Bitmap thumbnail = BitmapFactory.decodeFile(changedItemMediaStoreMap.getThumbnailPath());
                        if (thumbnail != null) {
                            artBitmap = thumbnail;
                        }
                    }

                    String notificationBodyMessage = changedItemMediaStoreMap.getName();
                    // Only the video path shows a toast. It runs on the main thread through the
                    // observer's Handler.
                    Toast.makeText(getApplicationContext(), notificationBodyMessage, Toast.LENGTH_SHORT).show();
                    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("fromNotification", true);
                    // false marks this launch as coming from the video notification rather than
                    // the song one.
                    notificationIntent.putExtra("forSongTab", false);
                    notificationIntent.putExtra("notificationId", VIDEO_NOTIFICATION_ID);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), VIDEO_NOTIFICATION_ID, notificationIntent, 0);

                    String notificationChannelId = "deeb_new_video_added" + VIDEO_NOTIFICATION_ID;
                    String notificationChanelName = "DEEB Video Added";
                    if (DeebUtils.isOreo()) {
                        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChanelName, NotificationManager.IMPORTANCE_LOW);
                        mNotificationManagerCompat.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MediaObserverService.this, notificationChannelId)
                            .setShowWhen(false)
                            .setColor(getResources().getColor(R.color.colorAccent))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(artBitmap)
                            .setContentTitle(getString(R.string.new_video_added))
                            .setContentText(notificationBodyMessage)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                    Notification notification = mBuilder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    startForeground(VIDEO_NOTIFICATION_ID, notification);
                    mNotificationManagerCompat.notify(VIDEO_NOTIFICATION_ID, notification);
                }
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // super has already run the one-argument onChange, so this print happens after any
                // notification work.
                System.out.println("here is the service change EXTERNAL 1 params " + uri);
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoContentObserver);
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance starts with null observers, so onStartCommand registers them again; the intent
        // is unused, so a null redelivered intent does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Each observer is checked, since onDestroy can run without onStartCommand ever having
        // registered them.
        if (getContentResolver() != null) {
            if (audioContentObserver != null) {
                getContentResolver().unregisterContentObserver(audioContentObserver);
            }
            if (videoContentObserver != null) {
                getContentResolver().unregisterContentObserver(videoContentObserver);
            }
        }
        super.onDestroy();
    }

    /**
     * Returns the most recently added music row as a Media holding its _data path and title, or
     * null when the query returns null or no rows. The loop stops at the first row, so the DESC
     * sort decides which item is chosen.
     */
    private Media readFromAudioMediaStore(Context context, Uri uri) {

        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA};

        // Keeps only rows flagged as music that have a non-empty title.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";
        String[] selectionArgs = null;
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        Media mediaStoreMap = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                String itemPath = cursor.getString(pathColumnIndex);

                // Index 1 is TITLE because of its position in the projection, so reordering the
                // projection changes what is read here.
                String name = cursor.getString(1);

                mediaStoreMap = new Media(new File(itemPath), name, "audio/*");
                break;
            }
            cursor.close();
        }
        return mediaStoreMap;
    }

    /**
     * Returns the newest row of the given table as a Media, or null when the query returns null or
     * no rows. The Media gets the file from _data, the name from the file name without its
     * extension, the MIME type and a thumbnail path.
     */
    private Media readFromMediaStore(Context context, Uri uri) {
        String[] projection = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE};

        String[] selectionArgs = null;

        // Newest items first, by the date taken.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        // A null selection matches every row in the table, so only the sort order decides which
        // row comes first.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, selectionArgs, sortOrder);

        Media mediaStoreMap = null;
        if (cursor != null) {
            // This index is looked up once before the loop, while the others are looked up per
            // row; with a single-row loop the cost is the same.
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
            while (cursor.moveToNext()) {
                int pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String itemPath = cursor.getString(pathColumnIndex);
                int mimeTypeColoumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
                String mimeType = cursor.getString(mimeTypeColoumnIndex);
                File file = new File(itemPath);
                // For example, /sdcard/DCIM/clip.mp4 gives the name clip.
                String name = FilenameUtils.removeExtension(file.getName());
                mediaStoreMap = new Media(file, name, mimeType);
                mediaStoreMap.setThumbnailPath(cursor.getString(pathColumn));
                break;
            }
            cursor.close();
        }

        return mediaStoreMap;
    }

    /**
     * Holds one row read from MediaStore. thumbnailPath stays null unless setThumbnailPath is
     * called after construction.
     */
    private class Media {
        private File file;
        private String name;
        private String type;
        private String thumbnailPath;

        public Media(File file, String name, String type) {
            this.file = file;
            this.name = name;
            this.type = type;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }
    }
}
