package com.hd.deebplayer.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.PlaylistDetailActivity;
import com.hd.deebplayer.bus.ChangeVideoEvent;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the screens that several lists open: now playing, a video playlist's videos and the
 * floating YouTube player.
 */
public class NavigationUtils {

    /**
     * There is no separate now-playing screen: MainActivity opens on its Songs tab, where the
     * playing song is marked. CLEAR_TOP brings back the MainActivity below instead of stacking a
     * new one.
     */
    public static void navigateToNowplaying(Activity context, boolean withAnimations) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("forSongTab", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens the videos of one stored video playlist. transitionViews is accepted for shared
     * element transitions; callers pass null and none is run.
     */
    public static void navigateToVideoPlaylistDetail(Activity context, String action, String imageUrl,
                                                     String title, int foregroundColor, long playlistId,
                                                     ArrayList<Pair> transitionViews) {
        Intent intent = new Intent(context, PlaylistDetailActivity.class);
        intent.putExtra(PlaylistDetailActivity.EXTRA_ACTION, action);
        intent.putExtra(PlaylistDetailActivity.EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(PlaylistDetailActivity.EXTRA_TITLE, title);
        intent.putExtra(PlaylistDetailActivity.EXTRA_FOREGROUND_COLOR, foregroundColor);
        intent.putExtra(PlaylistDetailActivity.EXTRA_PLAYLIST_ID, playlistId);
        context.startActivity(intent);
    }

    /**
     * Plays a video in the floating YouTube player, the way the search results do: without the
     * overlay permission a dialog leads to the system setting and nothing plays; otherwise the
     * player is started, or told over the bus to switch when it already runs. The caller saves
     * the video as the current one first, since the player titles itself from it.
     */
    public static void navigateToFloatingPlayer(final Activity context, String videoId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.permission_msg))
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.getPackageName()));
                            context.startActivityForResult(intent, Main2player.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }

        if (DeebUtils.isServiceRunning(context, FloatingYTPlayer.class)) {
            EventBus.getDefault().post(new ChangeVideoEvent(videoId));
        } else {
            Intent intent = new Intent(context, FloatingYTPlayer.class).putExtra("activity_background", true);
            intent.putExtra("videoId", videoId);
            context.startService(intent);
        }
    }
}
