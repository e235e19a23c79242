/*
 * Fills the activity's four view fields by finding their ids in a view tree, and sets them back to
 * null on unbind.
 */
package com.hd.deebplayer.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hd.deebplayer.R;

public class DiscoverDetailActivity_ViewBinding implements Unbinder {
    private DiscoverDetailActivity target;

    public DiscoverDetailActivity_ViewBinding(DiscoverDetailActivity target) {
        // With no view given, the window's decor view is the search root.
        this(target, target.getWindow().getDecorView());
    }

    public DiscoverDetailActivity_ViewBinding(DiscoverDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // string names the field in that error.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBarMiddle = Utils.findRequiredViewAsType(source, R.id.progress_middle, "field 'mProgressBarMiddle'", ProgressBar.class);
        target.mProgressBarRoot = Utils.findRequiredViewAsType(source, R.id.progress_root, "field 'mProgressBarRoot'", LinearLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        DiscoverDetailActivity target = this.target;
        // target is cleared after the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mProgressBarMiddle = null;
        target.mProgressBarRoot = null;
        target.mToolbar = null;
    }
}
