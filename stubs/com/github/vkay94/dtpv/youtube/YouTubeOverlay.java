// Stand-in for com.github.vkay94.dtpv.youtube.YouTubeOverlay (DoubleTapPlayerView library, not
// served): the layer shown over the player after a double tap, which seeks the player back or
// forward. Written from the app's calls only; the app's layout supplies its rewind and forward
// children.
package com.github.vkay94.dtpv.youtube;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.vkay94.dtpv.PlayerDoubleTapListener;
import com.github.vkay94.dtpv.SeekListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * A double tap on the right half of the player view seeks forward by the set duration, on the
 * left half back. The PerformListener hears about the short feedback around each seek.
 */
public class YouTubeOverlay extends ConstraintLayout implements PlayerDoubleTapListener {

    public interface PerformListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerView playerView;
    private Player player;
    private long animationDuration = 650;
    private int seekDuration = 10000;
    private SeekListener seekListener;
    private PerformListener performListener;

    private final Runnable endFeedback = new Runnable() {
        @Override
        public void run() {
            if (performListener != null) {
                performListener.onAnimationEnd();
            }
        }
    };

    public YouTubeOverlay(Context context) {
        super(context);
    }

    public YouTubeOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setFastForwardRewindDuration(int duration) {
        seekDuration = duration;
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public void setPerformListener(PerformListener listener) {
        performListener = listener;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void onDoubleTapStarted(float posX, float posY) {
    }

    /**
     * Seeks by the set duration, clamped to the start (0) and, when the duration is known, the
     * end, telling the SeekListener when a clamp applies.
     */
    @Override
    public void onDoubleTapProgressUp(float posX, float posY) {
        Player target = player != null ? player : (playerView != null ? playerView.getPlayer() : null);
        if (target == null) {
            return;
        }
        int width = playerView != null ? playerView.getWidth() : getWidth();
        boolean forward = posX >= width / 2f;
        if (performListener != null) {
            performListener.onAnimationStart();
        }
        long duration = target.getDuration();
        long position = target.getCurrentPosition() + (forward ? seekDuration : -seekDuration);
        if (position <= 0) {
            target.seekTo(0);
            if (seekListener != null) {
                seekListener.onVideoStartReached();
            }
        } else if (duration != C.TIME_UNSET && position >= duration) {
            target.seekTo(duration);
            if (seekListener != null) {
                seekListener.onVideoEndReached();
            }
        } else {
            target.seekTo(position);
        }
        handler.removeCallbacks(endFeedback);
        handler.postDelayed(endFeedback, animationDuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A closed screen gets no late feedback callback.
        handler.removeCallbacks(endFeedback);
        super.onDetachedFromWindow();
    }
}
