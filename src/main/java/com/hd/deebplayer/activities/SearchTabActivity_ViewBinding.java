/*
 * Fills the activity's six @BindView fields from its layout and later clears them again. The
 * one-argument constructor searches the window's decor view. Each lookup goes through
 * findRequiredViewAsType, which throws if the id is missing or the view has another type, so
 * layout changes must keep these ids and view classes.
 */
package com.hd.deebplayer.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hd.deebplayer.R;

public class SearchTabActivity_ViewBinding implements Unbinder {
  private SearchTabActivity target;

  public SearchTabActivity_ViewBinding(SearchTabActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchTabActivity_ViewBinding(SearchTabActivity target, View source) {
    this.target = target;

    target.mTabRoot = Utils.findRequiredViewAsType(source, R.id.tab_root, "field 'mTabRoot'", LinearLayout.class);
    target.mSearchResultList = Utils.findRequiredViewAsType(source, R.id.suggestions_list, "field 'mSearchResultList'", RecyclerView.class);
    target.mSearchHistoryRV = Utils.findRequiredViewAsType(source, R.id.suggestions_history_list, "field 'mSearchHistoryRV'", RecyclerView.class);
    target.mSearchListRoot = Utils.findRequiredViewAsType(source, R.id.search_root, "field 'mSearchListRoot'", LinearLayout.class);
    target.mRecentHeader = Utils.findRequiredViewAsType(source, R.id.recent_header, "field 'mRecentHeader'", RelativeLayout.class);
    target.mBtnClearAll = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'mBtnClearAll'", Button.class);
  }

  @Override
  public void unbind() {
    SearchTabActivity target = this.target;
    // A second unbind throws. Nulling target first marks the binding as used before the fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabRoot = null;
    target.mSearchResultList = null;
    target.mSearchHistoryRV = null;
    target.mSearchListRoot = null;
    target.mRecentHeader = null;
    target.mBtnClearAll = null;
  }
}
