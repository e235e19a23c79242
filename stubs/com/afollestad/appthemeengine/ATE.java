// Stand-in for the App Theme Engine library (com.afollestad.appthemeengine), which is not served:
// only ATE.apply(Fragment, String), which this app calls to colour a fragment's views.
package com.afollestad.appthemeengine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Applies a theme's colours to views.
 */
public final class ATE {

    private ATE() {
    }

    /**
     * Gives every TextView under the fragment's view the theme's primary text colour. A fragment
     * without a view is left alone.
     */
    public static void apply(Fragment fragment, String key) {
        final View root = fragment.getView();
        if (root == null) {
            return;
        }
        applyTextColor(root, Config.textColorPrimary(root.getContext(), key));
    }

    private static void applyTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), color);
            }
        }
    }
}
