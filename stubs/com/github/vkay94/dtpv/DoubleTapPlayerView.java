// Stand-in for com.github.vkay94.dtpv.DoubleTapPlayerView (DoubleTapPlayerView library, not served):
// an ExoPlayer PlayerView that hands a second tap within the delay to a PlayerDoubleTapListener.
// Written from the app's calls only.
package com.github.vkay94.dtpv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * A single tap keeps PlayerView's behaviour (it toggles the controller). A tap that ends within
 * the double-tap delay of the previous one goes to the listener instead.
 */
public class DoubleTapPlayerView extends PlayerView {

    private boolean doubleTapActive = true;
    private long doubleTapDelay = 650;
    private PlayerDoubleTapListener listener;
    /** Event time of the last single tap's ACTION_UP; -1 when there is none to pair with. */
    private long lastTapUpTime = -1;

    public DoubleTapPlayerView(Context context) {
        super(context);
    }

    public DoubleTapPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleTapPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DoubleTapPlayerView activateDoubleTap(boolean active) {
        doubleTapActive = active;
        return this;
    }

    public DoubleTapPlayerView setDoubleTapDelay(long delay) {
        doubleTapDelay = delay;
        return this;
    }

    public DoubleTapPlayerView setDoubleTapListener(PlayerDoubleTapListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!doubleTapActive || listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claimed even while the controller is off (PlayerView then refuses the gesture),
                // so that the ACTION_UP still arrives here.
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                long time = event.getEventTime();
                if (lastTapUpTime >= 0 && time - lastTapUpTime <= doubleTapDelay) {
                    lastTapUpTime = -1;
                    listener.onDoubleTapStarted(event.getX(), event.getY());
                    listener.onDoubleTapProgressUp(event.getX(), event.getY());
                    return true;
                }
                lastTapUpTime = time;
                super.onTouchEvent(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
