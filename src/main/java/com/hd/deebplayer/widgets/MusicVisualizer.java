package com.hd.deebplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hd.deebplayer.R;

import java.util.Random;

/**
 * A small "now playing" mark: three bars in the accent colour that jump to new heights a few
 * times a second. It only redraws while it is shown, so a hidden visualizer costs nothing.
 */
public class MusicVisualizer extends View {

    private static final int BAR_COUNT = 3;
    private static final long FRAME_DELAY_MS = 150;

    private final Random random = new Random();
    private final Paint paint = new Paint();

    private final Runnable animateView = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public MusicVisualizer(Context context) {
        super(context);
        init(context);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() != VISIBLE || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float slot = getWidth() / (float) BAR_COUNT;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = i * slot + (slot - barWidth) / 2;
            float top = getHeight() * (0.1f + 0.8f * random.nextFloat());
            canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
        }
        // one pending frame at a time, however often the view is drawn
        removeCallbacks(animateView);
        postDelayed(animateView, FRAME_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animateView);
        super.onDetachedFromWindow();
    }
}
