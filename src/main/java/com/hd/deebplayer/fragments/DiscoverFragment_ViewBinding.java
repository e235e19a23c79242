/*
 * Connects the fragment's annotated view fields to views in the inflated layout and clears them
 * again. The constructor looks up each id in the source view and fails if a view is missing or has
 * the wrong type. unbind nulls every field and works once only; a second call throws.
 */
package com.hd.deebplayer.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hd.deebplayer.R;
import com.hd.deebplayer.widgets.BaseRecyclerView;

public class DiscoverFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind, which also lets unbind tell whether it has
   * already run.
   */
  private DiscoverFragment target;

  public DiscoverFragment_ViewBinding(DiscoverFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", BaseRecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.list_empty, "field 'mEmptyView'");
    target.mTrendingLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'mTrendingLayout'", RelativeLayout.class);
    target.mTrendingImage = Utils.findRequiredViewAsType(source, R.id.iv_trending, "field 'mTrendingImage'", ImageView.class);
    target.mTvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'mTvCountry'", TextView.class);
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'mNestedScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    DiscoverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above rejects any later call.
    this.target = null;

    target.recyclerView = null;
    target.mEmptyView = null;
    target.mTrendingLayout = null;
    target.mTrendingImage = null;
    target.mTvCountry = null;
    target.mNestedScrollView = null;
  }
}
