// Stand-in for the App Theme Engine library (com.afollestad.appthemeengine), which is not served:
// only the colour look-ups that this app calls, with fixed colours per theme key.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.graphics.Color;

/**
 * The colours of a theme, looked up by the key Helpers.getATEKey gives. "dark_theme" is a dark
 * theme with white text; any other key is the light theme.
 */
public final class Config {

    private static final String KEY_DARK = "dark_theme";

    private static final int ACCENT = Color.parseColor("#FF4081");
    private static final int PRIMARY_DARK_THEME = Color.parseColor("#212121");
    private static final int PRIMARY_LIGHT_THEME = Color.parseColor("#3F51B5");
    private static final int TEXT_PRIMARY_DARK_THEME = Color.WHITE;
    private static final int TEXT_PRIMARY_LIGHT_THEME = Color.parseColor("#212121");

    private Config() {
    }

    public static int accentColor(Context context, String key) {
        return ACCENT;
    }

    public static int primaryColor(Context context, String key) {
        return KEY_DARK.equals(key) ? PRIMARY_DARK_THEME : PRIMARY_LIGHT_THEME;
    }

    public static int textColorPrimary(Context context, String key) {
        return KEY_DARK.equals(key) ? TEXT_PRIMARY_DARK_THEME : TEXT_PRIMARY_LIGHT_THEME;
    }
}
