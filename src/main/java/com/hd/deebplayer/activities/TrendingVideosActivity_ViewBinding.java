/*
 * Finds the activity's four required views by id inside a source view and assigns them to its
 * fields; unbind sets those fields back to null.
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

public class TrendingVideosActivity_ViewBinding implements Unbinder {
  private TrendingVideosActivity target;

  /**
   * Uses the window's decor view as the source, so the content layout must already be set, as
   * onCreate does before calling ButterKnife.bind.
   */
  public TrendingVideosActivity_ViewBinding(TrendingVideosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrendingVideosActivity_ViewBinding(TrendingVideosActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBarMiddle = Utils.findRequiredViewAsType(source, R.id.progress_middle, "field 'mProgressBarMiddle'", ProgressBar.class);
    target.mProgressBarRoot = Utils.findRequiredViewAsType(source, R.id.progress_root, "field 'mProgressBarRoot'", LinearLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TrendingVideosActivity target = this.target;
    // A second call to unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBarMiddle = null;
    target.mProgressBarRoot = null;
    target.mToolbar = null;
  }
}
