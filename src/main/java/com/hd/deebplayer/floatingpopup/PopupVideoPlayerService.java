/*
 * Plays every video on external storage in a floating overlay window drawn over other apps, using
 * ExoPlayer. Each start intent supplies a playlist index, a playback offset and a file name. The
 * service then reloads the video list from MediaStore, builds the overlay and its listeners only
 * on the first start, and prepares the player with one source per file before seeking to the
 * requested index and offset. The window can be dragged by a mover view, grown in two steps and
 * reset, closed, or handed to the full-screen player activity with the current index and offset. A
 * LockEvent or the close button stops the service, and onDestroy tears down the overlay, the
 * receivers and the player.
 */
package com.hd.deebplayer.floatingpopup;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.appthemeengine.Config;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.bus.LockEvent;
import com.hd.deebplayer.receivers.WatcherReceiver;
import com.hd.deebplayer.utils.Helpers;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopupVideoPlayerService extends Service {

  /**
   * Screen size minus the overlay's measured size, taken once after the first layout; mWidth is
   * also the x the window snaps to when a drag ends on the right half.
   */
  private int mWidth, mHeight;
  private WindowManager mWindowManager;
  private View mOverlayView;
  private WatcherReceiver mWatcherReceiver;
  /**
   * Index into FilePathStrings of the video to start with; it doubles as the player window index
   * because the sources are built in the same order.
   */
  private int position;
  private String fileName;
  /**
   * Offset in milliseconds within the selected video, passed to seekTo.
   */
  private long currentPosition;
  /**
   * When true, a tap on the mover toggles the playback controller.
   */
  private boolean activity_background;
  private PlayerView playerView;
  private ExoPlayer player;
  /**
   * Absolute paths of all MediaStore videos, newest DATE_TAKEN first, rebuilt on every start
   * command.
   */
  ArrayList<String> FilePathStrings = new ArrayList<String>();
  /**
   * Kept from the player when it is released.
   */
  private boolean playWhenReady = true;

  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started, never bound, so there is no binder.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Registration lets onLockEvent receive events; onDestroy undoes it.
    EventBus.getDefault().register(this);
    mWatcherReceiver = new WatcherReceiver();
    // The receiver is registered for the whole life of the service and unregistered in onDestroy.
    mWatcherReceiver.registerHomeKeyReceiver(getApplicationContext());
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    // The system can pass a null intent when it restarts the service, and in that case nothing is
    // read or played.
    if (intent != null) {
      activity_background = intent.getBooleanExtra("activity_background", false);
      position = intent.getIntExtra("intVariableName", 0);
      fileName = intent.getStringExtra("videoName");
      currentPosition = intent.getLongExtra("currentPosition", 0);
      // The list is rebuilt before preparing so that position indexes the current MediaStore
      // contents.
      CreateFileArray();

      // The overlay, the player and all listeners are created only once; later start commands
      // reuse them and only re-prepare the player below.
      if (mOverlayView == null) {
        mOverlayView = LayoutInflater.from(this).inflate(R.layout.popup_video_player, null);
        playerView = mOverlayView.findViewById(R.id.video_view);

        final RelativeLayout layout = mOverlayView.findViewById(R.id.root_container);

        final ImageButton closeButton = mOverlayView.findViewById(R.id.btn_close);
        final ImageButton btnZoom = mOverlayView.findViewById(R.id.btn_zoom);
        final ImageButton fullScreenButton = mOverlayView.findViewById(R.id.btn_full_screen);
        final View mover = mOverlayView.findViewById(R.id.mover);
        initializePlayer();
        handleControllerViews(mOverlayView);
        // The mover is visible only while the controller is hidden, so drags work then; while the
        // controls show, the mover is INVISIBLE and does not take touches, so taps reach the
        // controls.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
          @Override
          public void onVisibilityChange(int visibility) {
            mover.setVisibility(visibility == View.GONE ? View.VISIBLE : View.INVISIBLE);
          }
        });
        final WindowManager.LayoutParams params;
        // Before Android O overlays use TYPE_PHONE, and from O on only TYPE_APPLICATION_OVERLAY is
        // allowed; FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          params = new WindowManager.LayoutParams(
              getResources().getDimensionPixelSize(R.dimen.popup_window_width),
              getResources().getDimensionPixelSize(R.dimen.popup_window_height),
              WindowManager.LayoutParams.TYPE_PHONE,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);
        } else {
          params = new WindowManager.LayoutParams(
              getResources().getDimensionPixelSize(R.dimen.popup_window_width),
              getResources().getDimensionPixelSize(R.dimen.popup_window_height),
              WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);
        }
        // With CENTER gravity, params.x and params.y are offsets from the screen center.
        params.gravity = Gravity.CENTER;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mOverlayView, params);

        // Display size in pixels at creation time, used for the drag bounds.
        Display display = mWindowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        closeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            stopSelf();
          }
        });

        // Measured sizes are zero until the first layout pass, so they are read here; the listener
        // removes itself so later zoom changes keep mWidth and mHeight fixed. Example: 1080 px
        // screen width minus 600 px overlay width gives mWidth 480.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int w = layout.getMeasuredWidth();
            int h = layout.getMeasuredHeight();

            mWidth = size.x - w;
            mHeight = size.y - h;
          }
        });

        // Passes the player's current window index and position to the full-screen activity;
        // stopSelf then removes the overlay through onDestroy.
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent fullScreen = new Intent(PopupVideoPlayerService.this, Main2player.class);
            // A Service context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
            fullScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            position = player.getCurrentWindowIndex();
            fullScreen.putExtra("intVariableName", position);
            fullScreen.putExtra("videoName", fileName);
            fullScreen.putExtra("fromPopService", true);
            fullScreen.putExtra("currentPosition", player.getCurrentPosition());

            startActivity(fullScreen);
            stopSelf();
          }
        });

        // The tag drives a three-step cycle: tag_plus grows the window by popup_zoom_size,
        // tag_double_plus grows it again and shows the zoom-out icon, and tag_initial restores the
        // default size. Example with a 300x200 default and a 100 px step: 400x300, then 500x400,
        // then 300x200.
        btnZoom.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            int w = layout.getMeasuredWidth();
            int h = layout.getMeasuredHeight();

            if (btnZoom.getTag().equals("tag_plus")) {
              params.width = w + getResources().getDimensionPixelSize(R.dimen.popup_zoom_size);
              params.height = h + getResources().getDimensionPixelSize(R.dimen.popup_zoom_size);
              btnZoom.setTag("tag_double_plus");
            } else if (btnZoom.getTag().equals("tag_double_plus")) {
              params.width = w + getResources().getDimensionPixelSize(R.dimen.popup_zoom_size);
              params.height = h + getResources().getDimensionPixelSize(R.dimen.popup_zoom_size);
              btnZoom.setTag("tag_initial");
              btnZoom.setImageResource(R.drawable.ic_zoom_out_24dp);
            } else if (btnZoom.getTag().equals("tag_initial")) {
              params.width = getResources().getDimensionPixelSize(R.dimen.popup_window_width);
              params.height = getResources().getDimensionPixelSize(R.dimen.popup_window_height);
              btnZoom.setTag("tag_plus");
              btnZoom.setImageResource(R.drawable.ic_zoom_in_24dp);
            }
            mWindowManager.updateViewLayout(mOverlayView, params);

          }
        });
        mover.setOnTouchListener(new View.OnTouchListener() {

          // Window position and raw touch point captured at ACTION_DOWN; each move is measured
          // against these.
          private int initialX, initialY;
          private float initialTouchX, initialTouchY;

          @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                return true;
              case MotionEvent.ACTION_UP:
                // A touch that barely moved counts as a tap and toggles the controller
                if (activity_background) {
                  float Xdiff = event.getRawX() - initialTouchX;
                  float Ydiff = event.getRawY() - initialTouchY;
                  if (Math.abs(Xdiff) < 5 && Math.abs(Ydiff) < 5) {
                    if (playerView.isControllerVisible()) {
                      playerView.hideController();
                    } else {
                      playerView.showController();
                    }
                  }
                }
                // Snaps right if the window's x is at or past half of mWidth, otherwise leaves it.
                // Example with mWidth 480: middle is 240, x 300 becomes 480, x 100 stays.
                int middle = mWidth / 2;
                params.x = params.x >= middle ? mWidth : params.x;
                mWindowManager.updateViewLayout(mOverlayView, params);
                return true;
              case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because they do not shift as the window moves
                // under the finger. Example: down at (500,800) with params (0,0), move to
                // (560,750) gives params (60,-50).
                int Xdiff = Math.round(event.getRawX() - initialTouchX);
                int Ydiff = Math.round(event.getRawY() - initialTouchY);
                params.x = initialX + Xdiff;
                params.y = initialY + Ydiff;
                mWindowManager.updateViewLayout(mOverlayView, params);
                return true;
            }
            // Other actions, such as cancel, are not consumed.
            return false;
          }
        });
      }
      prepareExoPlayerFromFileUri(intent);
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Hides the top bar and the extra options, shows the three popup buttons, colors the time bar
   * with the theme accent, and shrinks the previous and next buttons to 20x20 raw pixels with 10
   * px spacing to fit the small window.
   */
  private void handleControllerViews(View view) {
    view.findViewById(R.id.app_video_top_box).setVisibility(View.GONE);
    view.findViewById(R.id.other_options).setVisibility(View.GONE);
    view.findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
    view.findViewById(R.id.btn_zoom).setVisibility(View.VISIBLE);
    view.findViewById(R.id.btn_full_screen).setVisibility(View.VISIBLE);

    ImageView exo_prev = view.findViewById(R.id.exo_prev);
    ImageView exo_next = view.findViewById(R.id.exo_next);
    DefaultTimeBar exo_progress = view.findViewById(R.id.exo_progress);
    int accentColor = Config.accentColor(this, Helpers.getATEKey(this));
    exo_progress.setPlayedColor(accentColor);
    exo_progress.setScrubberColor(accentColor);

    LinearLayout.LayoutParams p_prev = (LinearLayout.LayoutParams) exo_prev.getLayoutParams();
    LinearLayout.LayoutParams p_next = (LinearLayout.LayoutParams) exo_next.getLayoutParams();

    p_prev.width = 20;
    p_prev.height = 20;
    p_prev.setMarginEnd(10);

    p_next.width = 20;
    p_next.height = 20;
    p_next.setMarginStart(10);

    exo_prev.setLayoutParams(p_prev);
    exo_next.setLayoutParams(p_next);
  }

  /**
   * The player is attached to the view once and reused by every later start command.
   */
  private void initializePlayer() {
    player = new SimpleExoPlayer.Builder(this).build();
    playerView.setPlayer(player);
  }

  /**
   * One source per path, in list order; a single file is used directly, and several are
   * concatenated so each file is one player window. An empty list leaves the player unprepared.
   */
  private void prepareExoPlayerFromFileUri(Intent intent) {
    if (FilePathStrings.size() > 0) {
      MediaSource[] mediaSourceList = new MediaSource[FilePathStrings.size()];
      for (int i = 0; i < FilePathStrings.size(); i++) {
        mediaSourceList[i] = buildMediaSource(FilePathStrings.get(i));
      }
      MediaSource mediaSource = mediaSourceList.length == 1 ? mediaSourceList[0]
          : new ConcatenatingMediaSource(mediaSourceList);
      player.setPlayWhenReady(playWhenReady);
      player.prepare(mediaSource);
      // Jumps to window position at currentPosition milliseconds; a new prepare replaces the
      // previous playlist.
      player.seekTo(position, currentPosition);
    }
  }

  /**
   * Queries every external video with no selection, ordered by DATE_TAKEN descending; only the
   * DATA path is kept, and the other columns are only logged.
   */
  private void CreateFileArray() {
    FilePathStrings.clear();
    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    String[] projection = { MediaStore.MediaColumns.DATA,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID,
        MediaStore.Video.Thumbnails.DATA };

    final String orderBy = MediaStore.Video.Media.DATE_TAKEN;
    // All videos on external storage, newest first
    Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null,
        orderBy + " DESC");

    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from the result.
    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
    int column_index_folder_name =
        cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
    int column_index_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
    int column_index_thumbnail =
        cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
    while (cursor.moveToNext()) {
      String absolutePathOfVideo = cursor.getString(column_index_data);

      Log.e("Column", absolutePathOfVideo);
      Log.e("Folder", String.valueOf(cursor.getString(column_index_folder_name)));
      Log.e("column_id", cursor.getString(column_index_id));
      Log.e("thum", cursor.getString(column_index_thumbnail));

      FilePathStrings.add(absolutePathOfVideo);
    }
    cursor.close();
  }

  private MediaSource buildMediaSource(String path) {
    Uri videoURI = Uri.fromFile(new File(path));
    // Each load gets a new FileDataSource, which the player opens when it loads the video and
    // closes after.
    DataSource.Factory factory = new DataSource.Factory() {
      @Override
      public DataSource createDataSource() {
        return new FileDataSource();
      }
    };
    return new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory())
        .createMediaSource(MediaItem.fromUri(videoURI));
  }

  /**
   * Saves playWhenReady before release; the null check makes repeat calls do nothing.
   */
  private void releasePlayer() {
    if (player != null) {
      playWhenReady = player.getPlayWhenReady();
      player.release();
      player = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // mOverlayView is non-null only after the first start created it, and mWindowManager is
    // assigned in that same block.
    if (mOverlayView != null) mWindowManager.removeView(mOverlayView);
    mWatcherReceiver.unregisterHomeKeyReceiver(getApplicationContext());
    EventBus.getDefault().unregister(this);
    releasePlayer();
  }

  /**
   * Runs on the main thread so stopSelf and the window teardown happen on the UI thread; only an
   * event whose isLock is true stops the service.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onLockEvent(LockEvent event) {
    Log.d("VideoPopup", "onLockEvent: " + event.isLock());
    if (event.isLock()) {
      stopSelf();
    }
  }
}
