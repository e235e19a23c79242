/*
 * Plays every video in the device's external media store as one ExoPlayer playlist in a
 * full-screen activity, starting at the index given by the launching intent. onCreate stops any
 * running VideoPlayService, fills FilePathStrings through CreateFileArray, builds the static
 * player and wires the views and double-tap overlay, then prepareExoPlayerFromFileUri turns each
 * path into a source and seeks. The headset and popup buttons hand the current index and
 * millisecond offset to VideoPlayService or PopupVideoPlayerService and finish the activity.
 * onDestroy then calls releasePlayer, which sets the shared static player to null.
 */
package com.hd.deebplayer.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.afollestad.appthemeengine.Config;
import com.github.vkay94.dtpv.DoubleTapPlayerView;
import com.github.vkay94.dtpv.SeekListener;
import com.github.vkay94.dtpv.youtube.YouTubeOverlay;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hd.deebplayer.R;
import com.hd.deebplayer.background.PlayerConstants;
import com.hd.deebplayer.background.VideoPlayService;
import com.hd.deebplayer.floatingpopup.PopupVideoPlayerService;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.Helpers;

import java.io.File;
import java.util.ArrayList;

public class Main2player extends AppCompatActivity {
   private TextView app_video_title;
    /**
     * Paths in newest-first DATE_TAKEN order; index i here is window i of the prepared source, so
     * the incoming "intVariableName" index must refer to this same ordering.
     */
    ArrayList<String> FilePathStrings = new ArrayList<>();
    /**
     * position is a playlist window index; currentPosition is a millisecond offset, filled only
     * when the intent carries "fromService".
     */
    private int position, currentPosition;
    private String fileName;
    /**
     * Static so that the static pausePlayer can reach it; each onCreate replaces it and
     * releasePlayer sets it back to null.
     */
    public static SimpleExoPlayer player;
    private DoubleTapPlayerView playerView;
    /**
     * Starts true, so playback begins as soon as the first prepared source is ready.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    private RelativeLayout appVideoBox;
    private YouTubeOverlay youtubeDoubleTap;
    private Player.EventListener eventListener;
    private static final String TAG = Main2player.class.getSimpleName();
    private InterstitialAd mInterstitialAd;
    /**
     * Sent with the overlay-permission settings request and matched in onActivityResult.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE=59;
    private VideoPlayService videoPlayService;
    private ServiceConnection serviceConnection;
    /**
     * Set from the bindService result and from onServiceConnected, cleared on disconnect, and
     * saved across instance state; onDestroy unbinds only while it is true.
     */
    boolean serviceBound = false;

    /**
     * show a toast message with given string, duration short as default
     */
    public void showToast(String msg) {
        
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        
    }
    
    
    
    //=============================================================
    // OverRided Methods
    //=============================================================
    
    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main2player);

               // Keeps the display on for as long as this window is shown.
               getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

               // A running background service is paused and stopped so that two players don't
               // sound at once. When the intent says "fromService", its resume position is read
               // before the stop so prepareExoPlayerFromFileUri can seek there.
               if (DeebUtils.isServiceRunning(Main2player.this,VideoPlayService.class)) {
                           VideoPlayService.pauseMedia();
                           if (getIntent().getBooleanExtra("fromService",false))
                               currentPosition=VideoPlayService.resumePosition;
                           this.stopService(new Intent(Main2player.this, VideoPlayService.class));
                       }
               if (serviceBound)
                   if (serviceConnection != null)
                       unbindService(serviceConnection);
               // The interstitial is requested at start so it may be loaded by the time the finish
               // button checks isLoaded.
               mInterstitialAd = new InterstitialAd(this);
               mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
               AdRequest adRequest = new AdRequest.Builder()
                       .build();
               mInterstitialAd.loadAd(adRequest);

        // Additional find view
        Intent intent = getIntent();
        // Defaults to 0, the newest video in FilePathStrings.
        position = intent.getIntExtra("intVariableName", 0);
        fileName=intent.getStringExtra("videoName");
        app_video_title = findViewById(R.id.app_video_title);
        ImageView appVideoFinish=findViewById(R.id.app_video_finish);
        ImageView screenRotation = findViewById(R.id.screen_rotation);
        ImageView headSetPlay = findViewById(R.id.headset);
        ImageView popupplay = findViewById(R.id.popup_play);
        app_video_title.setText(fileName);
        appVideoBox = findViewById(R.id.app_video_box);
        // The theme key picks the accent color that tints both the played part of the time bar and
        // its scrubber.
        String ateKey = Helpers.getATEKey(this);
        DefaultTimeBar defaultTimeBar=findViewById(R.id.exo_progress);
        defaultTimeBar.setPlayedColor(Config.accentColor(this, ateKey));
        defaultTimeBar.setScrubberColor(Config.accentColor(this, ateKey));
        // Needs appVideoBox, so it must follow the findViewById above.
        hideSystemUi();
               // Must run before prepareExoPlayerFromFileUri, which reads FilePathStrings; an
               // empty list there leaves the player unprepared.
               CreateFileArray();

               // Used only by the bindService call in the headset handler; on connect it keeps the
               // service instance and marks the binding.
               serviceConnection = new ServiceConnection() {
                      @Override
                      public void onServiceConnected(ComponentName name, IBinder service) {
                          // Only a VideoPlayService.LocalBinder yields the service; any other
                          // binder leaves videoPlayService and serviceBound unchanged.
                          if (service instanceof VideoPlayService.LocalBinder) {
                              VideoPlayService.LocalBinder binder = (VideoPlayService.LocalBinder) service;
                              videoPlayService = binder.getService();
                              serviceBound = true;

                              Toast.makeText(Main2player.this, "Service Bound", Toast.LENGTH_SHORT).show();
                          }
                                }

                      @Override
                      public void onServiceDisconnected(ComponentName name) {
                          serviceBound = false;
                      }
                  };

        popupplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canDrawOverlays exists only from API 23. Below that the popup opens directly; on
                // 23+ without the permission, the dialog sends the user to the settings screen,
                // and onActivityResult reopens the popup once permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(Main2player.this)) {
                        new AlertDialog.Builder(Main2player.this)
                                .setMessage(getString(R.string.permission_msg))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent,ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    // Cancel only dismisses the dialog, and playback here
                                    // continues.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    } else {
                        openPopupPlayer();
                    }
                } else {
                    openPopupPlayer();
                }

            }

        });
        // Hands playback to the background service: it pauses, reads the window index and
        // millisecond offset, publishes them through PlayerConstants statics and intent extras,
        // starts and binds the service, then finishes.
        headSetPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlayer();
                // Read before finish(), because onDestroy's releasePlayer sets player to null.
                position = player.getCurrentWindowIndex();
                long currentDuration = player.getCurrentPosition();
                PlayerConstants.SONG_PAUSED = false;
                PlayerConstants.SONG_NUMBER = position;
                PlayerConstants.CURRENT_DURATION = currentDuration;
                // Skipped when a binding is already recorded, so a second tap starts no second
                // bind.
                if (!serviceBound) {
                    Intent playSong = new Intent(Main2player.this, VideoPlayService.class);
                    playSong.putExtra("position", position);
                    playSong.putExtra("duration", currentDuration);
                    startService(playSong);
                    // The service is started before it is bound, so it keeps running after
                    // finish() drops this activity's binding; the result is true when the bind
                    // request is accepted.
                    serviceBound = bindService(playSong, serviceConnection, Context.BIND_AUTO_CREATE);
                }

                // Finishing leads to onDestroy, which releases this player and unbinds if
                // serviceBound is true.
                finish();
            }
        });
        screenRotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This is the orientation last requested, not the one on screen; it stays
                // UNSPECIFIED until the first tap unless something else has set it.
                int currentOrientation=getRequestedOrientation();
                // From unspecified or portrait it switches to landscape; from landscape to
                // portrait. Any other value leaves the orientation unchanged.
                if (currentOrientation==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
                    Main2player.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else if(currentOrientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    Main2player.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                else if (currentOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    Main2player.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });



        // Calls finish first. If an interstitial has loaded, it shows the ad with a listener that
        // calls finish again when the ad closes or fails; otherwise it calls finish directly.
        appVideoFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

                // False while the load from onCreate is still pending or has failed, which leads
                // to the plain finish branch.
                if (mInterstitialAd.isLoaded()) {
                    Log.d("Ads-->","Loaded");
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.d("Ads--->","Failed to load");
                            finish();
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdClosed() {
                            Log.d("Ads--->","Closed");



                        finish();

                        }
                    });

                    mInterstitialAd.show();

                } else {
                    Log.d("Ads-->","Failed to Load");
                    finish();
                }

            }
        });
        playerView = findViewById(R.id.playerView);
        youtubeDoubleTap = findViewById(R.id.youtube_overlay);
        // The adaptive factory lets DefaultTrackSelector switch among tracks of one group; with
        // local progressive files this usually means a single video track.
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Create the player
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this, videoTrackSelectionFactory)).build();
        // Only logs. The playback-state switch logs ended, buffering and idle and ignores ready.
        // releasePlayer removes this listener before the player is released.
        eventListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.i(TAG, "trackSelections = " + trackSelections.toString());
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i(TAG, "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                        + " playbackState = " + playbackState);

                switch (playbackState) {
                    case Player.STATE_ENDED:
                        Log.i(TAG, "Playback ended!");
                        break;
                    case Player.STATE_READY:
                        break;
                    case Player.STATE_BUFFERING:
                        Log.i(TAG, "Playback buffering!");
                        break;
                    case Player.STATE_IDLE:
                        Log.i(TAG, "ExoPlayer idle!");
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        };
        player.addListener(eventListener);
        // Bind the player to the view.
        playerView.setPlayer(player);
        // Connects the overlay to the view and sets its timings before the overlay gets the player
        // on the next line.
        initializeDoubleTapPlayerView(player, playerView, youtubeDoubleTap);
        // Bind to gesture layer
        youtubeDoubleTap.setPlayer(player);
        // Set before prepare, so the first source starts playing as soon as it becomes ready.
        player.setPlayWhenReady(playWhenReady);
        prepareExoPlayerFromFileUri();

    }

/**
 * Passes the window index, title and millisecond offset to PopupVideoPlayerService, then finishes
 * so that onDestroy releases this player. The offsets are read before startService and finish
 * because releasePlayer later sets player to null.
 */
private void openPopupPlayer(){
    Intent svc = new Intent(this, PopupVideoPlayerService.class)
            .putExtra("activity_background", true);
    position = player.getCurrentWindowIndex();
    svc.putExtra("intVariableName", position);
    svc.putExtra("videoName",fileName);
    svc.putExtra("currentPosition",player.getCurrentPosition());
    playbackPosition = player.getCurrentPosition();
    currentWindow = player.getCurrentWindowIndex();
    startService(svc);
    finish();

}
    /**
     * Opens the overlay-permission settings screen directly, without the explanatory dialog, and
     * only on API 23+ when the permission is missing.
     */
    public void checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent,ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * The outcome rests on canDrawOverlays, not on resultCode: the permission is checked again
     * after the user returns from settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
        {
            // This request code is sent only from branches guarded for API 23+, so canDrawOverlays
            // is available here.
            if (!Settings.canDrawOverlays(this))
            {
                // Overlay permission declined: the player stays, and the user is told why no popup
                // opens.
                showToast(getString(R.string.permission_msg));
            }
            else
            {
                openPopupPlayer();

            }

        }
    }
    /**
     * Queries all external video rows with no selection, newest DATE_TAKEN first, and appends each
     * row's file path to FilePathStrings. getColumnIndexOrThrow throws IllegalArgumentException
     * for a column the provider lacks, and zero rows leave the list empty.
     */
    private void CreateFileArray() {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        final String[] projection = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,MediaStore.Video.Media._ID,MediaStore.Video.Thumbnails.DATA};

        final Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null,
                null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        int column_data= cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_folder= cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int column_id=cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        int column_thum=cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);

        // Each row is logged column by column and only its DATA path is kept; the other columns
        // serve the log lines alone.
        while (cursor.moveToNext()){
            String path= cursor.getString(column_data);
            Log.e("Column",path);
            Log.e("Folder",String.valueOf(cursor.getString(column_folder)));
            Log.e("column_id",cursor.getString(column_id));
            Log.e("thum",cursor.getString(column_thum));

            FilePathStrings.add(path);

        }
        // Closed once every row is read, after the list is complete.
        cursor.close();

    }
    private MediaSource buildMediaSource(String filePath) {
        // Each load gets a new source, which the player opens when it plays the file and closes
        // after; a file that cannot be opened then shows as a player error.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new FileDataSource();
            }
        };
        return new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(filePath))));
    }
    /**
     * Sets the overlay to 800 ms of animation and a 10000 ms jump per double tap, and lets a
     * second tap within 650 ms count as a double tap.
     */
    private void initializeDoubleTapPlayerView(ExoPlayer player, DoubleTapPlayerView playerView, YouTubeOverlay youtubeDoubleTap) {
        youtubeDoubleTap.setPlayerView(playerView);
        youtubeDoubleTap.setAnimationDuration(800L);
        youtubeDoubleTap.setFastForwardRewindDuration(10000);
        youtubeDoubleTap.setSeekListener(new SeekListener() {
            @Override
            public void onVideoStartReached() {
                // Reaching the start pauses playback; reaching the end only shows a toast, and the
                // player's own end handling takes over.
                pausePlayer();
                Toast.makeText(Main2player.this, "Video start reached", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onVideoEndReached() {
                Toast.makeText(Main2player.this, "Video end reached", Toast.LENGTH_SHORT).show();
            }
        });
        youtubeDoubleTap.setPerformListener(new YouTubeOverlay.PerformListener() {
            @Override
            public void onAnimationStart() {
                // Disable playerView gestures and controllers
                playerView.setUseController(false);
                youtubeDoubleTap.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd() {
                youtubeDoubleTap.setVisibility(View.GONE);
                // Enable playerView gestures and controllers
                playerView.setUseController(true);
                // When playback is paused after the seek animation, the controller is shown so the
                // paused state stays visible.
                if (!player.getPlayWhenReady()) {
                    playerView.showController();
                }
            }
        });
        // activateDoubleTap returns the view, which allows the delay and listener to be chained;
        // the overlay receives the recognized double taps.
        playerView.activateDoubleTap(true).setDoubleTapDelay(650).setDoubleTapListener(youtubeDoubleTap);
    }
    /**
     * Sets playWhenReady to true, so the player resumes once its state is ready.
     */
    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }
    /**
     * Null-checked so it does nothing after releasePlayer; called from onPause, the headset
     * handler and the seek listener.
     */
    public static void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }
    /**
     * Builds one source per path in list order, uses a single source directly and otherwise
     * concatenates them, then prepares and seeks. position must be below the number of paths,
     * because ExoPlayer rejects a window index outside the timeline with
     * IllegalSeekPositionException. For example, with 3 paths, position 1 and "fromPopService"
     * with currentPosition 45000, playback starts 45 s into the second-newest video.
     */
    private void prepareExoPlayerFromFileUri() {
        if(FilePathStrings.size()>0) {
            MediaSource[] mediaSources = new MediaSource[FilePathStrings.size()];

            for (int i = 0; i < FilePathStrings.size(); i++) {
                mediaSources[i] = buildMediaSource(FilePathStrings.get(i));
            }


            // Concatenation keeps window i equal to FilePathStrings index i, which the seek below
            // relies on.
            MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
            player.setPlayWhenReady(playWhenReady);

            player.prepare(mediaSource);
            Intent intent = getIntent();
            boolean fromService = intent.getBooleanExtra("fromService", false);
            boolean fromPopService = intent.getBooleanExtra("fromPopService", false);
            // The service offset takes precedence. The popup offset arrives as a long extra, and
            // with neither flag the chosen window starts at its default position.
            if (fromService)
                player.seekTo(position, currentPosition);
            else if (fromPopService) {
                long popupPosition = intent.getLongExtra("currentPosition", 0);
                player.seekTo(position, popupPosition);
            }
            else player.seekToDefaultPosition(position);
        }
    }
    /**
     * Runs only when the activity handles configuration changes itself instead of being recreated.
     * It sizes the rewind and forward areas to half the new width and full height and chains them
     * side by side; a 2400x1080 landscape screen, for example, gives each area 1200x1080.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The resources already hold the metrics for the new configuration, so width and height
        // are those after rotation.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        FrameLayout forwardContainer = youtubeDoubleTap.findViewById(R.id.forward_container);
        FrameLayout rewindContainer=youtubeDoubleTap.findViewById(R.id.rewind_container);
        ConstraintLayout parentLayout = (ConstraintLayout) forwardContainer.getParent();
        ConstraintSet set = new ConstraintSet();
        set.clone(parentLayout);
        set.constrainWidth(R.id.rewind_container, width / 2);
        set.constrainHeight(R.id.rewind_container, height);
        set.constrainWidth(R.id.forward_container, width / 2);
        set.constrainHeight(R.id.forward_container, height);
        // Both orientations apply the same chain and hide the system bars again; an undefined
        // orientation applies nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
            set.connect(rewindContainer.getId(), ConstraintSet.START, parentLayout.getId(), ConstraintSet.START, 0);

            set.connect(rewindContainer.getId(), ConstraintSet.RIGHT, forwardContainer.getId(), ConstraintSet.LEFT, 0);
            set.connect(rewindContainer.getId(), ConstraintSet.LEFT, parentLayout.getId(), ConstraintSet.LEFT, 0);

            set.connect(forwardContainer.getId(), ConstraintSet.START, rewindContainer.getId(), ConstraintSet.END, 0);

            set.connect(forwardContainer.getId(), ConstraintSet.LEFT, rewindContainer.getId(), ConstraintSet.RIGHT, 0);
            set.connect(forwardContainer.getId(), ConstraintSet.RIGHT, parentLayout.getId(), ConstraintSet.RIGHT, 0);
            set.applyTo(parentLayout);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideSystemUi();
            set.connect(rewindContainer.getId(), ConstraintSet.START, parentLayout.getId(), ConstraintSet.START, 0);

            set.connect(rewindContainer.getId(), ConstraintSet.RIGHT, forwardContainer.getId(), ConstraintSet.LEFT, 0);
            set.connect(rewindContainer.getId(), ConstraintSet.LEFT, parentLayout.getId(), ConstraintSet.LEFT, 0);

            set.connect(forwardContainer.getId(), ConstraintSet.START, rewindContainer.getId(), ConstraintSet.END, 0);

            set.connect(forwardContainer.getId(), ConstraintSet.LEFT, rewindContainer.getId(), ConstraintSet.RIGHT, 0);
            set.connect(forwardContainer.getId(), ConstraintSet.RIGHT, parentLayout.getId(), ConstraintSet.RIGHT, 0);
            set.applyTo(parentLayout);
        }
    }

    /**
     * Pushes the top bar down by the status-bar height. The cast requires the bar's parent to be a
     * RelativeLayout.
     */
    private void titleBarMarginTop() {
        LinearLayout linearLayout = findViewById(R.id.app_video_top_box);
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        buttonLayoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        linearLayout.setLayoutParams(buttonLayoutParams);
    }

    /**
     * Puts the top bar back flush with the top edge, with the same RelativeLayout cast.
     */
    private void removeTitleBarMarginTop() {
        LinearLayout linearLayout = findViewById(R.id.app_video_top_box);
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        buttonLayoutParams.setMargins(0, 0, 0, 0);
        linearLayout.setLayoutParams(buttonLayoutParams);
    }

    /**
     * With immersive sticky, a swipe shows the bars briefly, and they hide again without any
     * listener here.
     */
    private void hideSystemUi() {
            appVideoBox.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    private void showSystemUi() {
        appVideoBox.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
    /**
     * Looks up the platform's status-bar dimension by name; getIdentifier returns 0 when it is
     * absent, and the height then stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Saves playWhenReady, offset and window first, then detaches the listener and releases.
     * Setting the static field to null turns pausePlayer into a no-op.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.removeListener(eventListener);
            player.release();
            player = null;
        }
    }

    //=============================================================
    // OverRided Methods
    //=============================================================


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses without releasing; onResume does not resume, so playback restarts only when the
        // user chooses.
        super.onPause();
        pausePlayer();


    }

    @Override
    public void onStop() {

        super.onStop();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Store the state of the boolean for service
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        // Written before super so the flag is in the bundle that onRestoreInstanceState reads
        // back.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the binding flag saved in onSaveInstanceState; a missing key reads as false.
        serviceBound = savedInstanceState.getBoolean("ServiceState");
    }

    @Override
    protected void onDestroy() {

        // Releases the player before super.onDestroy, and unbinds only when a binding was
        // recorded, since unbindService on a connection that is not bound throws
        // IllegalArgumentException.
        releasePlayer();
        if (serviceBound)
            unbindService(serviceConnection);
        super.onDestroy();
    }

}
