/*
 * Robolectric tests that reach the power saver screen the way a user does and check what it does
 * to the system brightness settings. open() clicks the MainActivity menu item, checks the intent
 * it starts and builds PowerSaverActivity from that intent. Each test first sets the
 * write-settings app op with allowWriteSettings. It then checks the values read by setting(), the
 * number of ReleasePoserSaverEvent posts counted in released, and whether the activity is
 * finishing. setUp seeds brightness 180 in automatic mode, so a restore can be told apart from the
 * dimmed value 5 the tests expect.
 */
package com.hd.deebplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.PowerSaverActivity;
import com.hd.deebplayer.bus.ReleasePoserSaverEvent;
import com.hd.deebplayer.customviews.SlideToUnlockView;
import com.hd.deebplayer.host.Host;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The power saver screen, opened from MainActivity's menu: dimming, the slider, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PowerSaverTest {
    /**
     * Number of ReleasePoserSaverEvent posts received during the current test. JUnit makes a new
     * instance for each test, so this starts at 0 every time.
     */
    private int released;

    /**
     * EventBus calls this for each matching post, but only while this instance is registered,
     * which is from setUp until tearDown.
     */
    @Subscribe
    public void onRelease(ReleasePoserSaverEvent event) {
        released++;
    }

    @Before
    public void setUp() {
        Host.setUp(null);
        ContentResolver resolver = Host.app().getContentResolver();
        // Brightness 180 and automatic mode are the values a restore must bring back. Both differ
        // from the dimmed state of 5 in manual mode.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 180);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // The default bus is shared across tests, so instances from earlier tests would stay
        // subscribed and count events without the unregister in tearDown.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets WRITE_SETTINGS for this app's uid and package through the AppOpsManager shadow. true
     * gives MODE_ALLOWED and false gives MODE_ERRORED, which the screen treats as not granted.
     */
    private static void allowWriteSettings(boolean allowed) {
        AppOpsManager ops = (AppOpsManager) Host.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static int setting(String name) {
        // Returns -1 for a setting that has never been written.
        return Settings.System.getInt(Host.app().getContentResolver(), name, -1);
    }

    /** Opens the screen as MainActivity's menu does. */
    private static ActivityController<PowerSaverActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_power_saver);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails the test if the menu item starts anything other than the power saver screen.
        assertEquals(PowerSaverActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PowerSaverActivity> controller = Robolectric.buildActivity(PowerSaverActivity.class, next).setup();
        // Runs the work posted during setup, such as dimming and layout, before the test inspects
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View thumb(SlideToUnlockView slider) {
        // The thumb is taken to be the slider's second child. Its width gives the drag's start
        // point, and its translationX shows how far it has moved.
        return slider.getChildAt(1);
    }

    /** Drags the thumb from its resting place by the given share of the track, and lets go. */
    private static void slide(SlideToUnlockView slider, float share) {
        // The drag starts at the thumb's centre, assuming it rests at the left edge. Example: with
        // a 1000 px slider and a 100 px thumb, share 1 goes from x=50 to x=1050, past the track's
        // end, and share 0.5 ends at 550.
        float y = slider.getHeight() / 2f;
        float start = thumb(slider).getWidth() / 2f;
        float end = start + share * slider.getWidth();
        long t = SystemClock.uptimeMillis();
        // All four events share down time t and are 100 ms apart: down, a move to the midpoint, a
        // move to the end, then up at the end.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (start + end) / 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, end, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, end, y, 0));
    }

    private static void pressBack(PowerSaverActivity activity) {
        // Back is sent as both a down and an up event, so whichever phase the activity handles is
        // delivered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void openingDimsTheScreenAndSwallowsBack() {
        allowWriteSettings(true);
        PowerSaverActivity saver = open().get();

        // With the permission granted, opening the screen alone switches to manual mode at
        // brightness 5. Back then neither finishes the screen nor restores the brightness.
        assertEquals(5, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        pressBack(saver);
        assertFalse(saver.isFinishing());
        assertEquals(5, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void slidingToTheEndRestoresTheBrightnessAndCloses() {
        allowWriteSettings(true);
        PowerSaverActivity saver = open().get();
        SlideToUnlockView slider = saver.findViewById(R.id.turn_off_battery_saver);
        // The drag coordinates come from real widths, so the slider must be laid out wider than
        // its thumb for a full slide to move anything.
        assertTrue("laid out", slider.getWidth() > thumb(slider).getWidth());

        slide(slider, 1f);

        assertEquals(180, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, released);
        assertTrue(saver.isFinishing());
    }

    @Test
    public void releasingBeforeTheEndSpringsBackAndKeepsTheScreen() {
        allowWriteSettings(true);
        PowerSaverActivity saver = open().get();
        SlideToUnlockView slider = saver.findViewById(R.id.turn_off_battery_saver);

        slide(slider, 0.5f);
        assertTrue("the thumb followed the finger", thumb(slider).getTranslationX() > 0);
        // Advances the main looper clock by 500 ms so the thumb's return to 0, checked next, has
        // time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(0f, thumb(slider).getTranslationX(), 0.01f);
        assertFalse(saver.isFinishing());
        assertEquals(0, released);
        assertEquals(5, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void leavingTheScreenRestoresTheBrightness() {
        allowWriteSettings(true);
        ActivityController<PowerSaverActivity> controller = open();

        // Pausing and then stopping counts as leaving. The brightness is restored, one release
        // event is posted and the activity finishes.
        controller.pause().stop();

        assertEquals(180, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, released);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutThePermissionItOpensTheWriteSettingsScreen() {
        allowWriteSettings(false);
        PowerSaverActivity saver = open().get();

        // Without the permission, the screen starts the system's write-settings page for this
        // package and leaves the brightness at 180. The final assertNull shows that nothing else
        // was started.
        Intent request = shadowOf(saver).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        assertEquals("package:" + Host.app().getPackageName(), request.getDataString());
        assertEquals(180, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertNull(shadowOf(saver).getNextStartedActivity());
    }

    @Test
    public void afterGrantingThePermissionTheScreenDimsAndTheSliderRestoresAutomaticBrightness() {
        allowWriteSettings(false);
        ActivityController<PowerSaverActivity> controller = open();
        // Stopping while the settings page is in front neither finishes the screen nor posts a
        // release.
        controller.pause().stop();
        assertFalse(controller.get().isFinishing());
        assertEquals(0, released);

        allowWriteSettings(true);
        // After the grant, restart and resume dim the screen. The full slide then brings back both
        // 180 and automatic mode, the values from before dimming.
        controller.restart().resume();
        assertEquals(5, setting(Settings.System.SCREEN_BRIGHTNESS));
        slide(controller.get().findViewById(R.id.turn_off_battery_saver), 1f);

        assertEquals(180, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1, released);
    }
}
