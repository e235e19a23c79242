package com.hd.deebplayer.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.hd.deebplayer.standin.MediaStoreStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's media scanner: answers each scanned path with the URI of its row in the media store
 * stand-in (null when the store has none), on a background thread, as a device's scanner does.
 */
@Implements(MediaScannerConnection.class)
public class ScannerHook {

    @Implementation
    protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) {
            return;
        }
        new Thread(() -> {
            try {
                for (String path : paths) {
                    Uri uri = MediaStoreStandIn.uriForPath(context.getContentResolver(), path);
                    callback.onScanCompleted(path, uri);
                }
            } catch (RuntimeException e) {
                // A device ends the app on it (target SDK 30 on); here the main looper throws it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    throw e;
                });
            }
        }).start();
    }
}
