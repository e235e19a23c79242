package com.hd.deebplayer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hd.deebplayer.R;

/**
 * A track with a thumb that the user drags from its start to its end. Released at the end (90%
 * of the travel or more) it reports onFinish; released before that the thumb springs back to the
 * start. PowerSaverActivity uses it to leave power saving.
 */
public class SlideToUnlockView extends FrameLayout {

    /**
     * Called once the thumb is released at the end of the track.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    /** Share of the travel the thumb must reach for a release to count as finished. */
    private static final float FINISH_FRACTION = 0.9f;

    private TextView mThumb;
    private OnFinishListener mOnFinishListener;
    private boolean mDragging;
    /** Touch x minus the thumb's translation at the moment of the press. */
    private float mTouchOffset;

    public SlideToUnlockView(Context context) {
        this(context, null);
    }

    public SlideToUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideToUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    /**
     * Builds the track (a rounded translucent bar with the label) and the thumb in code.
     */
    private void init(Context context) {
        int thumbSize = dp(56);
        int accent = ContextCompat.getColor(context, R.color.colorAccent);

        GradientDrawable track = new GradientDrawable();
        track.setColor(0x33FFFFFF);
        track.setCornerRadius(thumbSize / 2f);
        setBackground(track);

        TextView label = new TextView(context);
        label.setText(R.string.main_slide_to_turn_off);
        label.setTextColor(0xB3FFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setGravity(Gravity.CENTER);
        // Starts after the thumb, so the resting thumb does not cover the text.
        label.setPadding(thumbSize, 0, dp(16), 0);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        GradientDrawable thumbBackground = new GradientDrawable();
        thumbBackground.setShape(GradientDrawable.OVAL);
        thumbBackground.setColor(accent);
        mThumb = new TextView(context);
        mThumb.setText("\u203A");
        mThumb.setTextColor(Color.WHITE);
        mThumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        mThumb.setGravity(Gravity.CENTER);
        mThumb.setBackground(thumbBackground);
        addView(mThumb, new LayoutParams(thumbSize, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * How far the thumb can move: from the track's start to where its right edge meets the end.
     */
    private float maxTravel() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - mThumb.getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb follows the finger by the distance moved, wherever on the track it
                // was pressed.
                mThumb.animate().cancel();
                mDragging = true;
                mTouchOffset = event.getX() - mThumb.getTranslationX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    float x = event.getX() - mTouchOffset;
                    mThumb.setTranslationX(Math.max(0, Math.min(x, maxTravel())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    float travel = maxTravel();
                    if (travel > 0 && mThumb.getTranslationX() >= travel * FINISH_FRACTION) {
                        mThumb.setTranslationX(travel);
                        if (mOnFinishListener != null) {
                            mOnFinishListener.onFinish();
                        }
                    } else {
                        springBack();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                springBack();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void springBack() {
        mThumb.animate().translationX(0).setDuration(200).start();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
