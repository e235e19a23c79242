package com.hd.deebplayer.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an "empty" view while its adapter has no rows and hides it once rows
 * arrive. The adapter's change notifications keep the two in step.
 */
public class BaseRecyclerView extends RecyclerView {

    private View mEmptyView;

    private final AdapterDataObserver mEmptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Moves the observer from the old adapter to the new one, so a replaced adapter no longer
     * drives the empty view.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mEmptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mEmptyObserver);
        }
        checkIfEmpty();
    }

    /**
     * Puts text into emptyView when it is a TextView, or into the first TextView inside it. The
     * activity is the caller's screen; the view is updated on the thread that notifies the adapter.
     */
    public void setEmptyView(Activity activity, View emptyView, String text) {
        mEmptyView = emptyView;
        TextView textView = findTextView(emptyView);
        if (textView != null) {
            textView.setText(text);
        }
        checkIfEmpty();
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Until an adapter is set nothing is known yet (the lists load in the background), so the
     * empty view stays hidden.
     */
    private void checkIfEmpty() {
        if (mEmptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        boolean empty = adapter != null && adapter.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
