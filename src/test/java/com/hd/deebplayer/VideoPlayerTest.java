/*
 * Exercises Main2player and the two services it hands playback to: VideoPlayService for audio and
 * PopupVideoPlayerService for the floating window. setUp writes three fake 60-second videos one
 * thousand seconds apart, passes the folder to Host.setUp and grants overlay permission. play
 * opens MainActivity, taps a Videos row and follows to the player it opens. Tests act through
 * clicks, synthetic touch events and looper advances. They then read the static
 * Main2player.player, the audio service's MediaPlayer, the popup window among the window manager's
 * views, and the intents that were started.
 */
package com.hd.deebplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.background.VideoPlayService;
import com.hd.deebplayer.floatingpopup.PopupVideoPlayerService;
import com.hd.deebplayer.host.DeviceLog;
import com.hd.deebplayer.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Main2player opened from the Videos tab, its audio hand-off and the popup player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Indexed as the list shows the files, newest first, so videos[1] is middle.mp4 and matches
     * player window 1.
     */
    private final File[] videos = new File[3];

    @Before
    public void setUp() throws IOException {
        File movies = folder.newFolder("Movies");
        String[] names = {"newest.mp4", "middle.mp4", "oldest.mp4"};
        for (int i = 0; i < 3; i++) {
            // Each file is dated 1_000_000 ms earlier than the one before it. The 60_000 ms
            // duration leaves room for the 10-second seeks the tests make.
            videos[i] = VideosTest.file(movies, names[i], 1_700_000_000_000L - i * 1_000_000L, 60_000);
        }
        Host.setUp(folder.getRoot());
        // Overlay permission is on by default; the dialog test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Opens the Videos tab, taps the row and follows to the player it opens. */
    private static Main2player play(int row) {
        // Builds a new MainActivity on each call, so one test can open the player twice. It waits
        // for the row's view holder before clicking, and the cast fails if the next activity is
        // not Main2player.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView list = main.findViewById(R.id.my_recycler_view_allvideos);
        Host.waitUntil("the rows", () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return (Main2player) Host.followNextActivity();
    }

    /** Two taps within the double-tap delay at that fraction of the player's width. */
    private static void doubleTap(Activity player, float fraction) {
        // A fraction of 0.75 lands in the right half of the player view and 0.25 in the left half,
        // both at mid-height.
        View view = player.findViewById(R.id.playerView);
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Each tap is a DOWN and then an UP 50 ms later, and the second tap starts 200 ms after
        // the first. The event times start from the current uptime, so a gesture detector sees
        // them as recent.
        for (long at : new long[]{t, t + 200}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Runs whatever the touch handlers posted before the test reads the position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePlayerPlaysTheWholeListFromTheChosenVideo() {
        Main2player player = play(1);

        assertEquals("middle", ((TextView) player.findViewById(R.id.app_video_title)).getText().toString());
        // Tapping row 1 gives the player all three videos as a three-window timeline, starting at
        // window 1.
        assertEquals(3, Main2player.player.getCurrentTimeline().getWindowCount());
        assertEquals(1, Main2player.player.getCurrentWindowIndex());
        assertTrue(Main2player.player.getPlayWhenReady());
    }

    @Test
    public void doubleTapsSeekTenSecondsAndReachingTheStartPauses() {
        Main2player player = play(0);

        doubleTap(player, 0.75f);
        doubleTap(player, 0.75f);
        // Two forward taps of 10 seconds each give 20_000 ms. One rewind gives 10_000 ms, and a
        // second rewind reaches 0, which must also pause playback.
        assertEquals(20_000, Main2player.player.getCurrentPosition());
        doubleTap(player, 0.25f);
        assertEquals(10_000, Main2player.player.getCurrentPosition());
        assertTrue(Main2player.player.getPlayWhenReady());
        doubleTap(player, 0.25f);

        assertEquals(0, Main2player.player.getCurrentPosition());
        assertFalse("the start reached pauses", Main2player.player.getPlayWhenReady());
    }

    @Test
    public void rotateFlipsTheOrientationAndCloseFinishes() {
        Main2player player = play(0);
        View rotate = player.findViewById(R.id.screen_rotation);

        rotate.performClick();
        // The player starts in portrait, so the first click requests landscape and the second
        // returns to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.findViewById(R.id.app_video_finish).performClick();

        assertTrue(player.isFinishing());
    }

    @Test
    public void theHeadsetHandsThePositionToTheAudioServiceAndItsNotificationBack() throws Exception {
        Main2player player = play(1);
        doubleTap(player, 0.75f);
        // The position is 20_000 ms when the headset button is pressed.
        doubleTap(player, 0.75f);

        player.findViewById(R.id.headset).performClick();
        assertTrue(player.isFinishing());
        Host.runServices();
        // The test expects the audio service to play the same file from the same position the
        // video had reached.
        MediaPlayer audio = VideosTest.audioOf(Host.service(VideoPlayService.class));
        assertEquals(DataSource.toDataSource(videos[1].getPath()), shadowOf(audio).getDataSource());
        Host.waitUntil("the audio playing", audio::isPlaying);
        assertEquals(20_000, audio.getCurrentPosition());
        // The shadowed MediaPlayer advances with the looper clock, so after five seconds the
        // position is 20_000 + 5_000 = 25_000 ms. The player must resume at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Notification playing = shadowOf(Host.app().getSystemService(NotificationManager.class))
                .getNotification(VideoPlayService.NOTIFICATION_ID);
        // Sending the notification's content intent reopens Main2player and must stop the audio
        // service.
        playing.contentIntent.send();
        Main2player back = (Main2player) Host.followNextActivity();
        Host.runServices();

        assertNull("the audio service stopped", Host.service(VideoPlayService.class));
        assertEquals("middle", ((TextView) back.findViewById(R.id.app_video_title)).getText().toString());
        assertEquals(1, Main2player.player.getCurrentWindowIndex());
        assertEquals(25_000, Main2player.player.getCurrentPosition());
    }

    @Test
    public void withoutOverlayPermissionTheDialogAsksForItADeclineStaysAndAGrantOpensThePopup() {
        ShadowSettings.setCanDrawOverlays(false);
        Main2player player = play(1);
        player.findViewById(R.id.popup_play).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent declined = shadowOf(player).getNextStartedActivityForResult().intent;
        // Clearing the recorded starts means the null check below only sees a request made after
        // the cancelled result.
        shadowOf(player).clearNextStartedActivities();
        shadowOf(player).receiveResult(declined, Activity.RESULT_CANCELED, null);
        assertNull("not sent to the settings again", shadowOf(player).getNextStartedActivityForResult());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.popup_play).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertNull(shadowOf(Host.app()).peekNextStartedService());
        // The permission is granted before the OK result is delivered, as on a device where the
        // user enabled it in settings.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(player).receiveResult(ask, Activity.RESULT_OK, null);

        Intent popup = shadowOf(Host.app()).getNextStartedService();
        assertEquals(PopupVideoPlayerService.class.getName(), popup.getComponent().getClassName());
        // The popup service receives the playing window index under the same extra name that the
        // Videos tab uses.
        assertEquals(1, popup.getIntExtra("intVariableName", -1));
    }

    @Test
    public void turningTheScreenKeepsTheForwardTapAreaOnTheRightHalf() {
        // The intent the Videos tab sends; its controller turns the screen as the system does.
        Intent open = new Intent(Host.app(), Main2player.class).putExtra("intVariableName", 0).putExtra("videoName", "newest");
        // The controller applies each qualifier change as a configuration change to the same
        // activity.
        ActivityController<Main2player> controller = Robolectric.buildActivity(Main2player.class, open).setup();
        for (String turn : new String[]{"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(turn);
            controller.configurationChange();
            doubleTap(controller.get(), 0.75f);
            // Gives the tap areas 100 ms to appear before their bounds are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View rewind = controller.get().findViewById(R.id.rewind_container);
            View forward = controller.get().findViewById(R.id.forward_container);
            assertTrue(forward.isShown());
            // In both orientations, the forward area must start at the rewind area's right edge
            // and end at its parent's right edge.
            assertEquals(rewind.getRight(), forward.getLeft());
            assertEquals(((View) forward.getParent()).getWidth(), forward.getRight());
        }
    }

    @Test
    public void thePlayerHoldsNoVideoFileOpenOnceItStopsLoading() {
        play(1);
        // openVideoFiles counts the descriptors that point into the test's folder; every one of
        // them must be closed.
        Host.waitUntil("no video file open", () -> openVideoFiles() == 0);
    }

    @Test
    @Config(shadows = DeviceLog.class)
    public void videosWithoutAFolderNameAreListedPlayedAndPoppedUp() {
        ContentValues values = new ContentValues();
        values.putNull(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        // A null selection applies the update to every video row in the store, so no video has a
        // folder name.
        Host.app().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, null, null);
        play(2).findViewById(R.id.popup_play).performClick();

        // Row 2 is the oldest video, so the popup must play window 2.
        assertEquals(2, popupPlayer(popupWindow()).getCurrentWindowIndex());
    }

    @Test
    public void thePopupShowsTheVideoWhereItWasAndDragZoomAndCloseWork() {
        Main2player player = play(1);
        // One forward tap, so the popup must open at window 1 and 10_000 ms.
        doubleTap(player, 0.75f);

        player.findViewById(R.id.popup_play).performClick();
        assertTrue(player.isFinishing());
        View popup = popupWindow();
        Player popupPlayer = popupPlayer(popup);
        assertEquals(1, popupPlayer.getCurrentWindowIndex());
        assertEquals(10_000, popupPlayer.getCurrentPosition());

        View mover = popup.findViewById(R.id.mover);
        WindowManager.LayoutParams start = new WindowManager.LayoutParams();
        // Copied so that the starting values remain even if the drag changes the params object in
        // place.
        start.copyFrom((WindowManager.LayoutParams) popup.getLayoutParams());
        long t = SystemClock.uptimeMillis();
        mover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A move from (100, 100) to (130, 150) must shift the window by 30 on x and 50 on y.
        mover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 150, 0));
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) popup.getLayoutParams();
        assertEquals(start.x + 30, moved.x);
        assertEquals(start.y + 50, moved.y);

        View zoom = popup.findViewById(R.id.btn_zoom);
        int width = popup.getResources().getDimensionPixelSize(R.dimen.popup_window_width);
        int step = popup.getResources().getDimensionPixelSize(R.dimen.popup_zoom_size);
        // Two clicks grow the width by one zoom step each. The third click returns it to the base
        // width, and the button's tag ends as "tag_plus".
        for (int w : new int[]{width + step, width + 2 * step, width}) {
            zoom.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(w, popup.getLayoutParams().width);
        }
        assertEquals("tag_plus", zoom.getTag());

        popup.findViewById(R.id.btn_close).performClick();
        Host.runServices();
        assertNull(Host.service(PopupVideoPlayerService.class));
        // Closing stops the service and removes the floating window from the window manager.
        assertFalse(windows().contains(popup));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePopupsCloseButtonShowsOnTheBlackPlayer() {
        // Opened with the intent the Videos tab sends: the tab's background decoding, meeting the
        // native drawing of this mode for the first time, aborts the JVM.
        Intent open = new Intent(Host.app(), Main2player.class).putExtra("intVariableName", 1).putExtra("videoName", "middle");
        Robolectric.buildActivity(Main2player.class, open).setup().get().findViewById(R.id.popup_play).performClick();
        View close = popupWindow().findViewById(R.id.btn_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Draws the close button over an opaque black bitmap. Its centre pixel must be light, with
        // red and green both above 200.
        Bitmap drawn = Bitmap.createBitmap(close.getWidth(), close.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLACK);
        close.draw(new Canvas(drawn));
        int centre = drawn.getPixel(close.getWidth() / 2, close.getHeight() / 2);
        assertTrue("the icon is light on black", Color.red(centre) > 200 && Color.green(centre) > 200);
    }

    @Test
    public void fullScreenReturnsToThePlayerAtTheCurrentPosition() {
        Main2player player = play(2);
        doubleTap(player, 0.75f);
        player.findViewById(R.id.popup_play).performClick();

        popupWindow().findViewById(R.id.btn_full_screen).performClick();
        // Full screen reopens the player with fromPopService set, at the popup's window 2 and
        // 10_000 ms, and stops the popup service.
        Main2player again = (Main2player) Host.followNextActivity();
        Host.runServices();

        assertNull(Host.service(PopupVideoPlayerService.class));
        assertTrue(again.getIntent().getBooleanExtra("fromPopService", false));
        assertEquals(2, Main2player.player.getCurrentWindowIndex());
        assertEquals(10_000, Main2player.player.getCurrentPosition());
    }

    @Test
    public void lockingTheScreenStopsThePopup() {
        play(0).findViewById(R.id.popup_play).performClick();
        View popup = popupWindow();

        // The broadcast is delivered once the looper idles, and runServices then processes the
        // service stop.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Host.runServices();

        assertNull(Host.service(PopupVideoPlayerService.class));
        assertFalse(windows().contains(popup));
    }

    @Test
    public void afterSkippingToTheNextVideoTheHandOffsTakeThatVideo() {
        Main2player player = play(0);
        // After skipping, the popup and the audio hand-off must take the current window, not the
        // row that was first tapped.
        player.findViewById(R.id.exo_next).performClick();
        assertEquals(1, Main2player.player.getCurrentWindowIndex());
        player.findViewById(R.id.popup_play).performClick();
        assertEquals(1, popupPlayer(popupWindow()).getCurrentWindowIndex());

        player = play(0);
        player.findViewById(R.id.exo_next).performClick();
        player.findViewById(R.id.headset).performClick();
        Host.runServices();

        MediaPlayer audio = VideosTest.audioOf(Host.service(VideoPlayService.class));
        assertEquals(DataSource.toDataSource(videos[1].getPath()), shadowOf(audio).getDataSource());
    }

    @Test
    public void aSecondPopupStartReplacesThePlaylist() {
        play(0).findViewById(R.id.popup_play).performClick();
        popupWindow();
        // A VIEW request for the oldest video, sent while a popup is already playing.
        Intent view = new Intent(Host.app(), MainActivity.class).putExtra("action", Intent.ACTION_VIEW)
                .putExtra("path", videos[2].getPath());
        Robolectric.buildActivity(MainActivity.class, view).setup();
        Host.followNextActivity().findViewById(R.id.popup_play).performClick();

        Player popupPlayer = popupPlayer(popupWindow());
        // The second start must give the popup the whole three-video list again, now at window 2.
        assertEquals(3, popupPlayer.getCurrentTimeline().getWindowCount());
        assertEquals(2, popupPlayer.getCurrentWindowIndex());
    }

    @Test
    public void fullScreenAfterSkippingInThePopupOpensThatVideo() {
        play(0).findViewById(R.id.popup_play).performClick();
        popupWindow().findViewById(R.id.exo_next).performClick();
        popupWindow().findViewById(R.id.btn_full_screen).performClick();
        Host.followNextActivity();

        assertEquals(1, Main2player.player.getCurrentWindowIndex());
    }

    @Test
    public void thePopupHoldsNoVideoFileOpenOnceItHasRead() {
        Main2player player = play(0);
        // Descriptors already held before the popup opens set the limit the count must fall back
        // to.
        long before = openVideoFiles();
        player.findViewById(R.id.popup_play).performClick();
        popupWindow();

        Host.waitUntil("the popup's files closed", () -> openVideoFiles() <= before);
    }

    /** How many descriptors of this process are open on files in the test's folder. */
    private long openVideoFiles() {
        // On Linux, /proc/self/fd lists this process's descriptors as links, and getCanonicalPath
        // resolves each link to its target.
        File[] fds = new File("/proc/self/fd").listFiles();
        long open = 0;
        for (File fd : fds) {
            try {
                // Only targets under the temporary root are counted; a descriptor that closes
                // between the listing and the resolving counts as not open.
                open += fd.getCanonicalPath().startsWith(folder.getRoot().getCanonicalPath()) ? 1 : 0;
            } catch (IOException closed) {
                // closed while listed
            }
        }
        return open;
    }

    private static Player popupPlayer(View popup) {
        return ((PlayerView) popup.findViewById(R.id.video_view)).getPlayer();
    }

    private static java.util.List<View> windows() {
        // The shadow window manager records every view added as a window, which is how the popup's
        // floating view is found.
        return ((ShadowWindowManagerImpl) Shadow.extract(Host.app().getSystemService(WindowManager.class))).getViews();
    }

    /** Runs the popup service the player started and returns its floating window. */
    private static View popupWindow() {
        // Runs the services that were started and asserts that the popup service exists. It then
        // idles so the service can add its window, and returns the first window that contains a
        // mover view.
        Host.runServices();
        assertNotNull(Host.service(PopupVideoPlayerService.class));
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : windows()) {
            if (view.findViewById(R.id.mover) != null) {
                return view;
            }
        }
        throw new AssertionError("no popup window");
    }
}
