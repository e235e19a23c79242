/*
 * Robolectric tests for MainActivity entries other than its tabs. After a BOOT_COMPLETED
 * broadcast, MediaObserverService must be running, and each audio or video file then inserted into
 * the media store can post a notification whose tap reopens MainActivity on the matching tab. The
 * add helper writes a small file, can back-date it, inserts its path into a MediaStore collection
 * and idles the main looper so observers see the change. The last test clicks three menu items and
 * checks which activity each one starts.
 */
package com.hd.deebplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.PowerSaverActivity;
import com.hd.deebplayer.activities.SearchTabActivity;
import com.hd.deebplayer.host.Host;
import com.hd.deebplayer.whatsappvideo.ShowVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** MainActivity's other entries: the new-media notifications after boot, and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> posted() {
        return shadowOf(notifications()).getAllNotifications();
    }

    /** The device boots: the system delivers BOOT_COMPLETED to the app's registered receivers. */
    private static void boot() {
        Host.setUp(null);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the broadcast receivers, and runServices then runs the service they started.
        shadowOf(Looper.getMainLooper()).idle();
        Host.runServices();
        assertNotNull("the media observer runs", Host.service(MediaObserverService.class));
    }

    /** A file written now (or at the given time) that the scanner adds to the media store. */
    private File add(Uri collection, String name, Long modified) throws IOException {
        // The name may hold a subfolder such as "Music/", which mkdirs creates.
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // A null time keeps the write time, which counts as new; the older files are set 4000 ms
        // back.
        if (modified != null) {
            file.setLastModified(modified);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        Host.app().getContentResolver().insert(collection, values);
        // Idling lets the media-store observers handle the insert before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    private static Notification withTitle(String title) {
        for (Notification n : posted()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        // The message gives the number of notifications posted, to show what was found instead.
        throw new AssertionError("no notification titled " + title + " among " + posted().size());
    }

    /** What tapping the notification starts. */
    private static Intent tap(Notification notification) {
        // The notification's PendingIntent keeps the intent it was made with, and it must target
        // MainActivity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int tab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void newMediaAfterBootIsNotifiedAndTheNotificationOpensItsTab() throws IOException {
        boot();
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/fresh song.mp3", null);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/fresh clip.mp4", null);

        Notification audio = withTitle("New audio added");
        Notification video = withTitle("New video added");
        // The text is the file name without its extension: "fresh song.mp3" gives "fresh song".
        assertEquals("fresh song", audio.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("fresh clip", video.extras.getString(Notification.EXTRA_TEXT));
        // Exactly one notification per new file.
        assertEquals(2, posted().size());

        // Opening from the audio notification selects tab 1 and clears that notification, leaving
        // one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap(audio)).setup();
        assertEquals("the Songs tab", 1, tab(controller.get()));
        assertEquals(1, posted().size());

        // A new intent from the video notification moves the open activity to tab 0 and clears the
        // last notification.
        controller.newIntent(tap(video));
        assertEquals("the Videos tab", 0, tab(controller.get()));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void aWhatsAppFileOrAnOlderFilePostsNothing() throws IOException {
        boot();
        // Each change reads the newest row, so the older files go in first.
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/old song.mp3", System.currentTimeMillis() - 4000);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/old clip.mp4", System.currentTimeMillis() - 4000);
        // These files are new, but they sit under WhatsApp media paths, which must post nothing.
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "WhatsApp/Media/WhatsApp Audio/AUD-1.mp3", null);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "WhatsApp/Media/WhatsApp Video/VID-1.mp4", null);

        assertTrue(posted().isEmpty());
    }

    @Test
    public void aSecondStartOfTheObserverHandlesEachNewVideoOnce() throws IOException {
        boot();
        // A second boot broadcast starts the running observer again.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Host.runServices();
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/fresh clip.mp4", null);

        // One new video must still give exactly one toast after the second start.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theMenuOpensSearchPowerSaverAndDownloads() {
        Host.setUp(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();

        int[] items = {R.id.action_search, R.id.action_power_saver, R.id.action_downloads};
        Class<?>[] screens = {SearchTabActivity.class, PowerSaverActivity.class, ShowVideo.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            // Each next started activity is read in order, so item i must start screens[i].
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
