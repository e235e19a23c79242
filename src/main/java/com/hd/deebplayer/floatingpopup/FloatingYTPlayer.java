package com.hd.deebplayer.floatingpopup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.hd.deebplayer.Daos.FavoriteVideoDao;
import com.hd.deebplayer.DeebApp;
import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.SearchTabActivity;
import com.hd.deebplayer.adapters.FullScreenVideoAdaptor;
import com.hd.deebplayer.bus.ChangeVideoEvent;
import com.hd.deebplayer.bus.FavoriteVideoUpdateEvent;
import com.hd.deebplayer.bus.LockEvent;
import com.hd.deebplayer.entities.FavoriteVideo;
import com.hd.deebplayer.models.SearchVideoModel;
import com.hd.deebplayer.receivers.WatcherReceiver;
import com.hd.deebplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Started-only service that plays a YouTube video in a floating overlay window, made the way
 * PopupVideoPlayerService makes its own. The video plays on YouTube's embed page in a WebView; the
 * window also lists the last search results, and has a drag handle, a favourite button, a search
 * button and a close button.
 *
 * Started with the extra "videoId" (callers also pass "activity_background", which this player
 * does not need). A later start with another "videoId", or a ChangeVideoEvent, switches the video.
 * Callers save the video as PreferencesUtility's current video first; the title and the
 * favourite's fields are read from it.
 */
public class FloatingYTPlayer extends Service {

    /**
     * The video id and "?autoplay=1" are appended.
     */
    public static final String EMBED_URL_PREFIX = "https://www.youtube.com/embed/";

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private View mOverlayView;
    private WatcherReceiver mWatcherReceiver;
    private Context mThemedContext;
    private WebView mWebView;
    private TextView mTitle;
    private ImageButton mFavoriteButton;
    private RecyclerView mRecyclerView;
    private String mVideoId;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service only runs through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister calls in onDestroy.
        EventBus.getDefault().register(this);
        mWatcherReceiver = new WatcherReceiver();
        mWatcherReceiver.registerHomeKeyReceiver(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The window is built once; later starts reuse it and only switch the video.
            if (mOverlayView == null) {
                createOverlay();
            }
            // The saved results may have changed since the last start (a new search).
            refreshVideoList();
            String videoId = intent.getStringExtra("videoId");
            if (!TextUtils.isEmpty(videoId)) {
                playVideo(videoId);
            }
        }
        // A restart would come without the video to play, so the service is not restarted.
        return START_NOT_STICKY;
    }

    private void createOverlay() {
        // A service has no app theme of its own; the window's views are inflated in the app's.
        mThemedContext = new ContextThemeWrapper(this, R.style.AppTheme);
        mOverlayView = LayoutInflater.from(mThemedContext).inflate(R.layout.floating_yt_player, null);

        mTitle = mOverlayView.findViewById(R.id.video_title);
        mWebView = mOverlayView.findViewById(R.id.web_view);
        mRecyclerView = mOverlayView.findViewById(R.id.recyclerview);
        mFavoriteButton = mOverlayView.findViewById(R.id.btn_favorite);
        ImageButton searchButton = mOverlayView.findViewById(R.id.btn_search);
        ImageButton closeButton = mOverlayView.findViewById(R.id.btn_close);
        View mover = mOverlayView.findViewById(R.id.mover);

        // The embed page's player needs JavaScript; autoplay needs playback without a gesture.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mThemedContext, LinearLayoutManager.VERTICAL, false));

        // TYPE_PHONE works below API 26. From 26 on, overlays must use TYPE_APPLICATION_OVERLAY.
        // FLAG_NOT_FOCUSABLE sends key input to the windows behind the player.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_PHONE
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mParams = new WindowManager.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.floating_player_width),
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.TOP | Gravity.START;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mOverlayView, mParams);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SearchTabActivity shows the saved results and query when opened from here.
                Intent search = new Intent(FloatingYTPlayer.this, SearchTabActivity.class);
                search.putExtra("fromPlayer", true);
                search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(search);
            }
        });

        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        mover.setOnTouchListener(new View.OnTouchListener() {
            private int initialX, initialY;
            private float initialTouchX, initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true on DOWN keeps the rest of the gesture coming here.
                    case MotionEvent.ACTION_DOWN:
                        initialX = mParams.x;
                        initialY = mParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Measured from the DOWN point, so rounding does not build up.
                        mParams.x = initialX + Math.round(event.getRawX() - initialTouchX);
                        mParams.y = initialY + Math.round(event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mOverlayView, mParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the saved results. The adapter gets a copy, since the screens that saved the list go
     * on appending to it. Tapping one makes it the current video and plays it.
     */
    private void refreshVideoList() {
        List<SearchVideoModel> searchVideos = new ArrayList<>(PreferencesUtility.getSearchVideos());
        mRecyclerView.setAdapter(new FullScreenVideoAdaptor(mThemedContext, searchVideos,
                new FullScreenVideoAdaptor.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, SearchResult searchResult) {
                        if (searchResult == null || searchResult.getId() == null
                                || TextUtils.isEmpty(searchResult.getId().getVideoId())) {
                            return;
                        }
                        PreferencesUtility.getInstance(FloatingYTPlayer.this).setCurrentVideo(searchResult);
                        playVideo(searchResult.getId().getVideoId());
                    }
                }));
    }

    private void playVideo(String videoId) {
        mVideoId = videoId;
        mWebView.loadUrl(EMBED_URL_PREFIX + videoId + "?autoplay=1");
        updateTitle();
        updateFavoriteState();
    }

    private void updateTitle() {
        SearchResult current = PreferencesUtility.getInstance(this).getCurrentVideo();
        String title = null;
        if (current != null && current.getSnippet() != null) {
            title = current.getSnippet().getTitle();
        }
        // Titles come from the API HTML-escaped, as FullScreenVideoAdaptor shows them.
        mTitle.setText(title != null ? Html.fromHtml(title).toString() : "");
    }

    /**
     * Looks the playing video up among the favourites off the main thread and shows the answer
     * on the button, unless another video started meanwhile.
     */
    private void updateFavoriteState() {
        final String videoId = mVideoId;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return DeebApp.getInstance().getDB().favoriteVideoDao().findByVideoId(videoId) != null;
            }

            @Override
            protected void onPostExecute(Boolean isFavorite) {
                super.onPostExecute(isFavorite);
                if (mOverlayView != null && TextUtils.equals(videoId, mVideoId)) {
                    showFavorite(isFavorite);
                }
            }
        }.execute();
    }

    /**
     * Removes the playing video from the favourites when it is one, otherwise stores it; then
     * posts FavoriteVideoUpdateEvent "DELETE" or "ADD" so the Playlists tab reloads.
     */
    private void toggleFavorite() {
        final String videoId = mVideoId;
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        final SearchResult current = PreferencesUtility.getInstance(this).getCurrentVideo();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                FavoriteVideoDao dao = DeebApp.getInstance().getDB().favoriteVideoDao();
                if (dao.findByVideoId(videoId) != null) {
                    dao.deleteByVideoId(videoId);
                    return "DELETE";
                }
                dao.insert(toFavoriteVideo(current, videoId));
                return "ADD";
            }

            @Override
            protected void onPostExecute(String event) {
                super.onPostExecute(event);
                if (mOverlayView != null && TextUtils.equals(videoId, mVideoId)) {
                    showFavorite("ADD".equals(event));
                }
                EventBus.getDefault().post(new FavoriteVideoUpdateEvent(event));
            }
        }.execute();
    }

    /**
     * A favourite row for videoId, filled from the saved current video when it is that video.
     */
    private static FavoriteVideo toFavoriteVideo(SearchResult current, String videoId) {
        FavoriteVideo favoriteVideo = new FavoriteVideo();
        favoriteVideo.setVideoId(videoId);
        if (current == null || current.getId() == null || !videoId.equals(current.getId().getVideoId())) {
            return favoriteVideo;
        }
        favoriteVideo.setKind(current.getKind());
        favoriteVideo.setEtag(current.getEtag());
        SearchResultSnippet snippet = current.getSnippet();
        if (snippet != null) {
            favoriteVideo.setTitle(snippet.getTitle());
            favoriteVideo.setChannelTitle(snippet.getChannelTitle());
            favoriteVideo.setChannelId(snippet.getChannelId());
            favoriteVideo.setDescription(snippet.getDescription());
            favoriteVideo.setLiveBroadcastContent(snippet.getLiveBroadcastContent());
            if (snippet.getPublishedAt() != null) {
                favoriteVideo.setPublishedAt(new Date(snippet.getPublishedAt().getValue()));
            }
            ThumbnailDetails thumbnails = snippet.getThumbnails();
            Thumbnail high = thumbnails != null ? thumbnails.getHigh() : null;
            if (high != null) {
                favoriteVideo.setUrl(high.getUrl());
                favoriteVideo.setHeight(high.getHeight());
                favoriteVideo.setWidth(high.getWidth());
            }
        }
        return favoriteVideo;
    }

    /**
     * A favourite shows a filled star and is selected; otherwise an empty star.
     */
    private void showFavorite(boolean isFavorite) {
        mFavoriteButton.setSelected(isFavorite);
        mFavoriteButton.setImageResource(isFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The window exists only once a start command built it.
        if (mOverlayView != null) {
            mWindowManager.removeView(mOverlayView);
            mWebView.destroy();
            mOverlayView = null;
        }
        mWatcherReceiver.unregisterHomeKeyReceiver(getApplicationContext());
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeVideoEvent(ChangeVideoEvent event) {
        if (TextUtils.isEmpty(event.getVideoId())) {
            return;
        }
        if (mOverlayView == null) {
            createOverlay();
        }
        // The event follows a tap in a fresh result list, which may differ from the one shown.
        refreshVideoList();
        playVideo(event.getVideoId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockEvent(LockEvent event) {
        // Only a lock stops the player; an unlock is ignored.
        if (event.isLock()) {
            stopSelf();
        }
    }
}
