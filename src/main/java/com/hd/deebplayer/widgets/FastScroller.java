/*
 * Keeps a drag handle and a RecyclerView in step in both directions. setRecyclerView must be
 * called before a drag can scroll anything. After that, the list's scroll callbacks move the
 * handle, and touches on this view move the handle and jump the list to the matching row. The
 * dragging flag stops the list's own callbacks from pulling the handle back during a drag. With
 * onlyScroll set, a delayed runnable hides the view after each burst of scrolling or each finished
 * drag.
 */
package com.hd.deebplayer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.R;

/**
 * A thin handle at the list's right edge that follows the list's scroll, and scrolls the list in
 * proportion when dragged. While dragging, a bubble beside it shows the adapter's
 * BubbleTextGetter label for the row under the handle.
 */
public class FastScroller extends LinearLayout {

    /**
     * How long the view stays shown after the last scroll or the end of a drag when onlyScroll is
     * set.
     */
    private static final long HIDE_DELAY_MS = 1500;

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    private boolean onlyScroll;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; read by the scroll listener and by
     * hideRunnable.
     */
    private boolean dragging;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // A hide that was already queued must not hide the view while a drag is under way.
            if (!dragging) {
                setVisibility(INVISIBLE);
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        int accent = ContextCompat.getColor(context, R.color.colorAccent);

        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        bubble.setGravity(Gravity.CENTER);
        bubble.setBackgroundColor(accent);
        bubble.setMinWidth(dp(56));
        bubble.setMinHeight(dp(56));
        // Shown only while a drag runs over an adapter that implements BubbleTextGetter; as the
        // first child it sits left of the handle.
        bubble.setVisibility(GONE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        handle = new View(context);
        handle.setBackgroundColor(accent);
        LayoutParams handleParams = new LayoutParams(dp(6), dp(48));
        handleParams.leftMargin = dp(8);
        addView(handle, handleParams);
    }

    private int dp(int value) {
        // Converts dp to whole pixels; at density 2, dp(56) is 112.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Follows the list's scroll: the handle sits at the same proportion of this view's height as
     * the list's offset of its scroll range.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // During a drag the finger places the handle, and the scroll the drag causes would
                // otherwise move it back.
                if (dragging) {
                    return;
                }
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                // Example: scroll range 2000 and extent 500 leave 1500 to scroll, so an offset of
                // 750 gives 0.5 and the handle centre goes to half this view's height; a list no
                // taller than its viewport gives a range of 0 or less and stays at 0.
                float proportion = range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range;
                setHandlePosition(proportion * getHeight());
                // onScrolled also fires with dy 0 after a layout change, so only real vertical
                // movement shows the scroller.
                if (onlyScroll && dy != 0) {
                    showForAWhile();
                }
            }
        });
    }

    /**
     * When true the scroller shows only while the list scrolls or the handle is dragged.
     */
    public void setOnlyScroll(boolean onlyScroll) {
        this.onlyScroll = onlyScroll;
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(onlyScroll ? INVISIBLE : VISIBLE);
    }

    private void showForAWhile() {
        setVisibility(VISIBLE);
        // Dropping the queued hide first restarts the delay, so steady scrolling keeps the view
        // shown.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                removeCallbacks(hideRunnable);
                setVisibility(VISIBLE);
                // The touch is consumed from ACTION_DOWN on, so every later move of the same
                // gesture also arrives here.
                setHandlePosition(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(GONE);
                if (onlyScroll) {
                    showForAWhile();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scrolls to the row at the same proportion of the adapter as y is of this view's height.
     */
    private void scrollListTo(float y) {
        // With a zero height there is no usable proportion, so nothing scrolls until the view is
        // laid out.
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        float proportion = Math.max(0f, Math.min(1f, y / getHeight()));
        // Example: height 400, y 100 and 50 rows give 0.25 and row 12; a y at or below the bottom
        // gives 1.0, whose 50 is cut to the last row, 49.
        int target = Math.min(count - 1, (int) (proportion * count));
        recyclerView.scrollToPosition(target);
        if (adapter instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(target));
            bubble.setVisibility(VISIBLE);
        }
    }

    private void setHandlePosition(float y) {
        int height = getHeight();
        // The handle is centred on y and the bubble's bottom edge sits at y; both are clamped
        // inside this view, so a 96 px handle at y 20 goes to 0, not -28.
        handle.setY(clamp(y - handle.getHeight() / 2f, height - handle.getHeight()));
        bubble.setY(clamp(y - bubble.getHeight(), height - bubble.getHeight()));
    }

    private static float clamp(float value, float max) {
        return Math.max(0f, Math.min(value, max));
    }
}
