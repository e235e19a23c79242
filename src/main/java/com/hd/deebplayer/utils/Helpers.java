package com.hd.deebplayer.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Small helpers shared by screens that colour themselves.
 */
public class Helpers {

    /**
     * The theme key the colour look-ups take: "dark_theme" while the "dark_theme" preference is
     * on (its default), otherwise "light_theme".
     */
    public static String getATEKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", true)
                ? "dark_theme" : "light_theme";
    }
}
