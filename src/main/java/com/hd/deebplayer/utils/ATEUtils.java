package com.hd.deebplayer.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Theme helpers for activities.
 */
public class ATEUtils {

    /**
     * Paints the activity's status bar with color. Before Lollipop the status bar cannot be
     * coloured, so nothing happens there. key names the theme the colour was taken from; the colour
     * is used as given.
     */
    public static void setStatusBarColor(Activity activity, String key, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            // The window only draws the status bar's background itself with this flag set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
