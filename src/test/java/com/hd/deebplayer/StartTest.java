/*
 * Drives the Splash activity under Robolectric's main looper and checks which screen it leads to.
 * Most tests write small media files into a temporary folder and pass its root to Host.setUp. They
 * then advance the looper clock so that Splash's delayed start can be seen. launch asserts that
 * the start comes after 2900 ms and by 3100 ms, then returns the activity Host follows. The tests
 * cover the launcher start, a denied permission, recreating or leaving Splash during the delay,
 * and ACTION_VIEW intents from other apps.
 */
package com.hd.deebplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.Splash;
import com.hd.deebplayer.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The start: Splash, its permissions and delay, and the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Each test gets a fresh root here, and the tests create a Movies folder under it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates any missing parent folders and writes a three-byte file that is not a playable
     * video. It then stamps the modification time, which is the only thing that orders these
     * files.
     */
    static File mediaFile(File dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The timestamps set the expected order: 1_700_000_000_000L is later than
        // 1_600_000_000_000L, so newer.mp4 should be listed above older.mp4.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Asserts that Splash waits longer than 2900 ms and starts its next screen, finishing itself,
     * by 3100 ms in total. It then returns the activity that Host.followNextActivity yields.
     */
    private Activity launch(Intent intent) {
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        // idleFor runs only the tasks that fall due within the advanced time, so the delayed start
        // has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull("nothing opens before the delay", shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return Host.followNextActivity();
    }

    @Test
    public void launchOpensMainActivityOnTheVideosTabAfterTheDelay() throws IOException {
        File movies = folder.newFolder("Movies");
        mediaFile(movies, "older.mp4", 1_600_000_000_000L);
        mediaFile(movies, "newer.mp4", 1_700_000_000_000L);
        Host.setUp(folder.getRoot());

        Activity main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(main instanceof MainActivity);
        // The expected result is that MainActivity receives the launcher's action again as the
        // "action" string extra.
        assertEquals(Intent.ACTION_MAIN, main.getIntent().getStringExtra("action"));
        // Page 0 of the pager is the Videos tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        Host.waitUntil("the videos listed newest first", () -> {
            String texts = Host.texts(main.getWindow().getDecorView()).toString();
            // If older.mp4 were missing, its index of -1 would fail the comparison, so both names
            // must be present in newest-first order.
            return texts.contains("newer.mp4") && texts.indexOf("newer.mp4") < texts.indexOf("older.mp4");
        });
    }

    @Test
    public void aDeniedPermissionStillOpensMainActivity() {
        Host.setUp(null);
        // The shadowed app reports the write permission as denied, to match the result delivered
        // below.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Delivers the permission result directly, as if the system dialog had returned, with read
        // granted and write denied.
        splash.onRequestPermissionsResult(101,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(Host.followNextActivity() instanceof MainActivity);
        // The activity recorded on the splash's own shadow is the system permission request, so
        // Splash asked before the result arrived.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void turningOrLeavingTheSplashDuringTheDelayOpensNoExtraMainActivity() {
        Host.setUp(null);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Recreating the activity one second into the delay must not add a second start: after a
        // further 3100 ms, exactly one MainActivity follows.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(Host.followNextActivity() instanceof MainActivity);
        assertNull(Host.followNextActivity());

        splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Back is pressed and the activity destroyed well within the delay, so nothing may open
        // during the following four seconds.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(Host.followNextActivity());
    }

    @Test
    public void aVideoOpenedFromAnotherAppPlaysUnderItsName() throws IOException {
        File movies = folder.newFolder("Movies");
        mediaFile(movies, "first.mp4", 1_700_000_000_000L);
        File shared = mediaFile(movies, "shared clip.mp4", 1_600_000_000_000L);
        Host.setUp(folder.getRoot());
        // The kind of intent another app sends to play a file: a file: URI with a video MIME type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "video/mp4");

        Activity main = launch(view);
        Activity player = Host.followNextActivity();

        assertTrue(main instanceof MainActivity);
        assertTrue(player instanceof Main2player);
        // shared clip.mp4 is the older file, so it is index 1 in the newest-first list that the
        // player receives.
        assertEquals(1, player.getIntent().getIntExtra("intVariableName", -1));
        assertEquals("shared clip", ((TextView) player.findViewById(R.id.app_video_title)).getText().toString());
        assertEquals(1, Main2player.player.getCurrentWindowIndex());
    }

    @Test
    public void onlyAVideoFileInTheVideoListIsOpenedFromAnotherApp() throws IOException {
        File movies = folder.newFolder("Movies");
        mediaFile(movies, "first.mp4", 1_700_000_000_000L);
        Host.setUp(folder.getRoot());
        // This file lies outside Movies and is written after Host.setUp, so it is not in the video
        // list.
        File unlisted = mediaFile(folder.newFolder("Download"), "holiday clip.mp4", 1_600_000_000_000L);
        Uri stored = Uri.parse("content://media/external/video/media/1");

        PackageManager packages = Host.app().getPackageManager();
        // Checks the manifest's intent filters: exactly one activity accepts a file: URI, and none
        // accepts a content: URI.
        assertEquals(1, packages.queryIntentActivities(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(unlisted), "video/mp4"), 0).size());
        assertTrue("a content URI has no file path to hand on", packages.queryIntentActivities(
                new Intent(Intent.ACTION_VIEW).setDataAndType(stored, "video/mp4"), 0).isEmpty());
        Activity main = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(unlisted), "video/mp4"));

        assertTrue(main instanceof MainActivity);
        // MainActivity still opens, but no player follows it for the unlisted file.
        assertNull("no other video opens", Host.followNextActivity());
    }
}
