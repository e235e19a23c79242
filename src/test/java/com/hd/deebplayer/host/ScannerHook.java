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
 * stand-in (null when the store has none), on the main looper, as a device's scanner would.
 */
@Implements(MediaScannerConnection.class)
public class ScannerHook {

    @Implementation
    protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String path : paths) {
                Uri uri = MediaStoreStandIn.uriForPath(context.getContentResolver(), path);
                callback.onScanCompleted(path, uri);
            }
        });
    }
}
