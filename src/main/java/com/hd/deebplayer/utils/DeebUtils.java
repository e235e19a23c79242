package com.hd.deebplayer.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.common.io.BaseEncoding;
import com.hd.deebplayer.R;
import com.hd.deebplayer.adapters.BaseSongAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared across the app: platform checks, media store actions on songs (share, delete,
 * remove from a playlist), the selected row of the song list, YouTube request helpers and the
 * search history.
 */
public class DeebUtils {

    private static final String TAG = "DeebUtils";

    /**
     * Where a list of songs played from came from.
     */
    public enum IdType {
        NA, Artist, Album, Playlist
    }

    /**
     * The search history, kept in the default SharedPreferences as one JSON array, oldest first.
     */
    private static final String SUGGESTION_HISTORY = "search_suggestion_history";

    /**
     * ISO 8601 durations as the YouTube API gives them, for example PT1H2M3S or P1DT4M. Fractions
     * of a second are dropped.
     */
    private static final Pattern ISO_DURATION = Pattern.compile(
            "P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(?:[.,]\\d+)?S)?)?");

    private static final Uri ALBUM_ART_BASE_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Adapter positions of the song row playing now and of the one before it; -1 when none.
     */
    private static int sSelectedItemIndex = -1;
    private static int sOldSelectedItemIndex = -1;

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when a service of that class is running in this app, by the running services the
     * ActivityManager reports.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service != null && serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The media store's album art of that album.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_BASE_URI, albumId);
    }

    /**
     * Offers the song's audio to other apps through the share chooser.
     */
    public static void shareTrack(Context context, long songId) {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, share, context.getString(R.string.core_share_song));
    }

    /**
     * Offers a text (here a video's URL) with its subject to other apps through the share chooser.
     */
    public static void shareUrl(Context context, String subject, String text) {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, share, context.getString(R.string.core_share_via));
    }

    private static void startChooser(Context context, Intent share, String title) {
        final Intent chooser = Intent.createChooser(share, title);
        // Outside an activity an activity can only be started in a task of its own.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Asks "Delete songName?". On yes, each song's file and media store row are deleted, the row
     * at position leaves the adapter, and a toast says how many songs went.
     */
    public static void showDeleteDialog(final Context context, final String songName, final long[] ids,
                                        final BaseSongAdapter adapter, final int position) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.core_delete_song_title, songName))
                .setPositiveButton(R.string.core_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTracks(context, ids);
                        adapter.removeSongAt(position);
                        adapter.notifyItemRemoved(position);
                        final String text = context.getResources().getQuantityString(
                                R.plurals.core_songs_deleted, ids.length, ids.length);
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Deletes each song's file (its path is the media store's _data column) and then its media
     * store row. A file that cannot be deleted is logged and its row still goes.
     */
    private static void deleteTracks(Context context, long[] ids) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String selection = MediaStore.Audio.Media._ID + " = ?";
        final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
        for (long id : ids) {
            final String[] selectionArgs = {String.valueOf(id)};
            final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        final String path = cursor.getString(1);
                        if (!TextUtils.isEmpty(path)) {
                            final File file = new File(path);
                            try {
                                if (file.exists() && !file.delete()) {
                                    Log.e(TAG, "deleteTracks: could not delete " + path);
                                }
                            } catch (SecurityException e) {
                                Log.e(TAG, "deleteTracks: not allowed to delete " + path, e);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            resolver.delete(uri, selection, selectionArgs);
        }
    }

    /**
     * Takes the song out of the media store playlist; the song itself stays.
     */
    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        context.getContentResolver().delete(uri,
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    public static int getSelectedItemIndex() {
        return sSelectedItemIndex;
    }

    public static void setSelectedItemIndex(int selectedItemIndex) {
        sSelectedItemIndex = selectedItemIndex;
    }

    public static int getOldSelectedItemIndex() {
        return sOldSelectedItemIndex;
    }

    public static void setOldSelectedItemIndex(int oldSelectedItemIndex) {
        sOldSelectedItemIndex = oldSelectedItemIndex;
    }

    /**
     * The SHA-1 of the package's first signing certificate in upper-case hex, as the YouTube API
     * wants it in X-Android-Cert. Null when it cannot be had.
     */
    public static String getSHA1(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null && info.signatures.length > 0) {
                return BaseEncoding.base16().encode(
                        MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns an ISO 8601 duration into the text the lists show: "PT4M13S" gives "4:13",
     * "PT1H2M3S" gives "1:02:03" and "PT45S" gives "0:45". Days count as 24 hours. Null or text
     * that is not such a duration gives "".
     */
    public static String getFormatedDuration(String iso8601) {
        if (iso8601 == null) {
            return "";
        }
        final Matcher matcher = ISO_DURATION.matcher(iso8601.trim());
        if (!matcher.matches()) {
            return "";
        }
        final long days = parsePart(matcher.group(1));
        final long hours = days * 24 + parsePart(matcher.group(2));
        final long minutes = parsePart(matcher.group(3));
        final long seconds = parsePart(matcher.group(4));
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    private static long parsePart(String digits) {
        return digits == null ? 0 : Long.parseLong(digits);
    }

    /**
     * Adds the query to the search history as its newest entry. A query already there moves to
     * the end instead of appearing twice. Null or empty queries are not kept.
     */
    public static void saveSuggestionHistory(Context context, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        final List<String> history = readSuggestionHistory(context);
        history.remove(query);
        history.add(query);
        final JSONArray array = new JSONArray();
        for (String item : history) {
            array.put(item);
        }
        getPreferences(context).edit().putString(SUGGESTION_HISTORY, array.toString()).apply();
    }

    /**
     * The search history, oldest first, or null when there is none.
     */
    public static String[] getSuggestionHistory(Context context) {
        final List<String> history = readSuggestionHistory(context);
        if (history.isEmpty()) {
            return null;
        }
        return history.toArray(new String[0]);
    }

    public static void deleteSuggestionHistory(Context context) {
        getPreferences(context).edit().remove(SUGGESTION_HISTORY).apply();
    }

    private static List<String> readSuggestionHistory(Context context) {
        final List<String> history = new ArrayList<>();
        final String json = getPreferences(context).getString(SUGGESTION_HISTORY, null);
        if (json == null) {
            return history;
        }
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A damaged entry counts as no history; the next save writes a clean one.
            Log.e(TAG, "readSuggestionHistory: unreadable history", e);
            history.clear();
        }
        return history;
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Black or white, whichever reads better on color: white on a dark colour, black on a light
     * one, by the colour's perceived brightness.
     */
    public static int getBlackWhiteColor(int color) {
        final double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5 ? Color.WHITE : Color.BLACK;
    }
}
