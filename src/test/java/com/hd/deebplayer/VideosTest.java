/*
 * Tests the Videos tab of MainActivity, the more menu on each row, and the screen opened from the
 * downloads menu item. setUp writes two fake videos and a song, each with a decoder duration,
 * passes the folder to Host.setUp and clears the MusicPlayer queue. tearDown removes what the
 * downloads test created on its fixed path. Helpers open the tab and wait for a row count, open a
 * row's menu, and read one media-store column in DATE_TAKEN-descending order. That order is the
 * one the player's index extra refers to. file and audioOf are also used by VideoPlayerTest.
 */
package com.hd.deebplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.background.UtilFunctions;
import com.hd.deebplayer.background.VideoPlayService;
import com.hd.deebplayer.host.Host;
import com.hd.deebplayer.standin.MediaStoreStandIn;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.whatsappvideo.VideosAdapter;
import com.hd.deebplayer.whatsappvideo.VideosDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Videos tab (VideosDownload), its row menu, and ShowVideo, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File older;
    private File newer;
    /** What the test created on ShowVideo's fixed path: its files and the first missing folder. */
    private final List<File> created = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        File movies = folder.newFolder("Movies");
        // The durations appear as row text: 65_000 ms shows as "1 min, 5 sec" and 125_000 ms as "2
        // min, 5 sec".
        older = file(movies, "older clip.mp4", 1_600_000_000_000L, 65_000);
        newer = file(movies, "newer clip.mp4", 1_700_000_000_000L, 125_000);
        // The song gives the music test something to play; the tab must still list only the two
        // videos.
        file(folder.newFolder("Music"), "song.mp3", 1_500_000_000_000L, 0);
        Host.setUp(folder.getRoot());
        MusicPlayer.clearQueue();
    }

    @After
    public void tearDown() {
        // Runs after every test, but the list only has entries when the downloads test created
        // them.
        created.forEach(VideosTest::deleteAll);
    }

    /** A fake media file, with the duration a device decoder would report for it. */
    static File file(File dir, String name, long modified, long durationMs) throws IOException {
        File file = new File(dir, name);
        // Files.write creates no parent folders, so the folder must already exist.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        file.setLastModified(modified);
        // The duration is registered under the file's file: URI, for the metadata retriever the
        // app uses.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Host.app(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    private static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static RecyclerView videosTab(int rows) {
        RecyclerView list = openMain().findViewById(R.id.my_recycler_view_allvideos);
        // Waits until the adapter exists, holds exactly the given number of items, and has laid
        // out the last row.
        Host.waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theTabListsTheVideosNewestFirstWithNameAndDuration() {
        RecyclerView list = videosTab(2);

        // Durations arrive after the names, so the test waits until the second row has both of its
        // texts.
        Host.waitUntil("the durations", () -> Host.texts(row(list, 1)).size() == 2);
        assertEquals(List.of("newer clip.mp4", "2 min, 5 sec"), Host.texts(row(list, 0)));
        assertEquals(List.of("older clip.mp4", "1 min, 5 sec"), Host.texts(row(list, 1)));
    }

    @Test
    public void tappingAVideoPausesTheSongAndOpensThePlayerOnIt() {
        // The first audio _ID is song.mp3, the only audio file written.
        long song = Long.parseLong(column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID).get(0));
        MusicPlayer.playAll(Host.app(), new long[]{song}, 0, 0, DeebUtils.IdType.NA, false);
        Host.runServices();
        assertTrue(MusicPlayer.isPlaying());
        RecyclerView list = videosTab(2);

        row(list, 1).performClick();

        assertFalse(MusicPlayer.isPlaying());
        // The start is recorded on the application's shadow, not on MainActivity's shadow.
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Main2player.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("intVariableName", -1));
        // Row 1 is the older clip; its name is passed without the .mp4 extension.
        assertEquals("older clip", open.getStringExtra("videoName"));
        Host.runServices();
        assertFalse("the music service stopped", DeebUtils.isServiceRunning(Host.app(), MusicService.class));
    }

    @Test
    public void aLongPressStartsSelectionAndTapsThenSelectAndDeselect() {
        RecyclerView list = videosTab(2);
        VideosAdapter adapter = (VideosAdapter) list.getAdapter();

        assertTrue(row(list, 0).performLongClick());
        row(list, 1).performClick();
        // The long press selects row 0 and starts selection mode, so tapping row 1 adds it instead
        // of opening the player.
        assertTrue(adapter.isSelected(0) && adapter.isSelected(1));
        row(list, 0).performClick();
        assertTrue(!adapter.isSelected(0) && adapter.isSelected(1));
        row(list, 0).performClick();

        assertTrue(adapter.isSelected(0));
        assertNull("no player opened while selecting", shadowOf(Host.app()).getNextStartedActivity());
        // The tab's share list is read by reflection from the adapter's clickListener field.
        VideosDownload tab = ReflectionHelpers.getField(adapter, "clickListener");
        // The expected share list is in list order, even though row 0 was the last row selected.
        assertEquals(List.of(newer.getPath(), older.getPath()), tab.mShareVideos);
    }

    @Test
    public void playAsAudioPlaysThatVideoFromItsStart() {
        RecyclerView list = videosTab(2);

        rowMenu(list, 1, "Play as audio");
        Host.runServices();

        MediaPlayer audio = audioOf(Host.service(VideoPlayService.class));
        assertEquals(DataSource.toDataSource(older.getPath()), shadowOf(audio).getDataSource());
        Host.waitUntil("the audio playing", audio::isPlaying);
        // Play as audio must start the file at 0, unlike the player's headset hand-off, which
        // keeps its position.
        assertEquals(0, audio.getCurrentPosition());
    }

    @Test
    public void shareSendsTheFile() {
        rowMenu(videosTab(2), 0, "Share");

        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share wraps an ACTION_SEND carrying the file's file: URI in a chooser.
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheVideoFromStoreDiskAndListAndTheNextRowStillDeletesItself() {
        RecyclerView list = videosTab(2);

        rowMenu(list, 0, "Delete");
        Host.waitUntil("the row gone", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(newer.exists());
        // The file must also leave the store, so paths() holds only the older clip.
        assertEquals(List.of(older.getPath()), paths());
        // The test waits until row 0 shows the older clip, so the second Delete acts on that
        // video.
        Host.waitUntil("the list redrawn", () -> Host.texts(row(list, 0)).contains("older clip.mp4"));
        rowMenu(list, 0, "Delete");
        Host.waitUntil("the last row gone", () -> list.getAdapter().getItemCount() == 0);

        assertFalse(older.exists());
        assertEquals(List.of(), paths());
        // With no rows left, the tab's parent view shows the empty message.
        assertTrue(Host.texts((View) list.getParent()).contains("No media found"));
    }

    @Test
    public void deletingAVideoTheStoreNoLongerListsDeletesItsFileAndRow() throws IOException {
        RecyclerView list = videosTab(2);
        // The store lost the video's row, and the file was put back before the next scan.
        Host.app().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{newer.getPath()});
        Files.write(newer.toPath(), new byte[]{1});

        rowMenu(list, 0, "Delete");
        Host.waitUntil("the row gone", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(newer.exists());
    }

    @Test
    public void aSelectionStillTogglesAfterADeleteReadsTheListAgain() {
        RecyclerView list = videosTab(2);
        row(list, 1).performLongClick();
        rowMenu(list, 0, "Delete");
        // getMediaItems shrinking to one item shows that the shared list was read again after the
        // delete.
        Host.waitUntil("the lists read again", () -> UtilFunctions.getMediaItems().size() == 1
                && list.findViewHolderForAdapterPosition(0) != null);

        row(list, 0).performClick();
        row(list, 0).performClick();
        // Two taps on the same row must end with it unselected.
        assertFalse(((VideosAdapter) list.getAdapter()).isSelected(0));
    }

    @Test
    public void afterADeleteARowsTapAndPlayAsAudioTakeThatRowsVideo() {
        RecyclerView list = videosTab(2);
        rowMenu(list, 0, "Delete");
        Host.waitUntil("the lists read again", () -> UtilFunctions.getMediaItems().size() == 1
                && list.findViewHolderForAdapterPosition(0) != null);

        row(list, 0).performClick();
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("older clip", open.getStringExtra("videoName"));
        // The index extra must point at the older clip in the store's DATE_TAKEN order, not at a
        // stale position from before the delete.
        assertEquals(older.getPath(), paths().get(open.getIntExtra("intVariableName", -1)));
        rowMenu(list, 0, "Play as audio");
        Host.runServices();
        MediaPlayer audio = audioOf(Host.service(VideoPlayService.class));
        assertEquals(DataSource.toDataSource(older.getPath()), shadowOf(audio).getDataSource());
    }

    @Test
    public void showVideoPagesItsFolderNewestFirstAndATapPlaysThatVideo() throws IOException {
        ShadowEnvironment.setExternalStorageState("mounted");
        File pipe = new File("/storage/emulated/0/Movies/NewPipe/");
        File top = pipe;
        // Climbs to the highest folder on the fixed path that does not exist yet. For example, if
        // only /storage/emulated/0 exists, top becomes its Movies folder.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // The folder is only recorded for deletion when the test will create it, so an existing
        // folder is left in place.
        if (!pipe.exists()) {
            created.add(top);
        }
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_downloads);
        ViewPager empty = Host.followNextActivity().findViewById(R.id.pager);
        // The expected result is that the first open finds the folder empty.
        assertEquals("the first run lists the empty folder", 0, empty.getAdapter().getCount());
        created.add(file(pipe, "old pipe.mp4", 1_650_000_000_000L, 0));
        created.add(file(pipe, "new pipe.mp4", 1_750_000_000_000L, 0));
        // Scans the two new files into the content resolver's store before the screen opens again.
        MediaStoreStandIn.scanFolder(Host.app().getContentResolver(), pipe);

        shadowOf(main).clickMenuItem(R.id.action_downloads);
        android.app.Activity show = Host.followNextActivity();
        ViewPager pager = show.findViewById(R.id.pager);
        View left = show.findViewById(R.id.leftplay);
        View right = show.findViewById(R.id.rightplay);
        assertEquals(2, pager.getAdapter().getCount());
        // The left button is hidden on page 0, and the right button is hidden on the last page.
        assertEquals(View.GONE, left.getVisibility());
        right.performClick();
        frames(show);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        left.performClick();
        frames(show);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, left.getVisibility());
        right.performClick();
        frames(show);
        shownPage(pager).performClick();

        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        // Page 1 holds the older file, so the pages run newest first.
        assertEquals("old pipe", open.getStringExtra("videoName"));
        String played = paths().get(open.getIntExtra("intVariableName", -1));
        assertEquals(new File(pipe, "old pipe.mp4").getPath(), played);
    }

    @Test
    public void showVideoWithoutStorageSaysSoAndShowsNoPage() {
        // Reports the external storage as removed, which must produce the toast and an empty
        // pager.
        ShadowEnvironment.setExternalStorageState("removed");
        MainActivity main = openMain();

        shadowOf(main).clickMenuItem(R.id.action_downloads);
        ViewPager pager = Host.followNextActivity().findViewById(R.id.pager);

        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getAdapter().getCount());
    }

    // ---------------------------------------------------------------------------------------

    /** A second of screen frames, so that the pager's smooth scroll runs. */
    private static void frames(android.app.Activity activity) {
        // Sixty frames of 16 ms each come to roughly one second. Drawing the decor view on every
        // frame lets the smooth scroll advance, and a 1x1 bitmap is enough because nothing reads
        // the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset and
            // that has a click listener.
            if (page.getLeft() == pager.getScrollX() && page.hasOnClickListeners()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Opens the row's menu with its more button and picks the item with that title. */
    private static void rowMenu(RecyclerView list, int position, String title) {
        // The row's menu opens as a new window, so it is the last view in the window manager's
        // list.
        android.app.Activity activity = (android.app.Activity) list.getContext();
        row(list, position).findViewById(R.id.imgMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // contentEquals compares the title as a CharSequence, which may not be a String.
            if (title.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Searches depth-first and returns the first view of the given type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The video paths in the media store, in the players' order (newest taken first). */
    private static List<String> paths() {
        return column(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA);
    }

    /**
     * Sorts by the video DATE_TAKEN column even for the audio query. The test that reads audio
     * only takes the one song, so the order does not matter there.
     */
    private static List<String> column(Uri uri, String column) {
        List<String> out = new ArrayList<>();
        try (Cursor c = Host.app().getContentResolver().query(uri, new String[]{column}, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC")) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    /**
     * Deletes children before their folder. listFiles returns null for a plain file, which ends
     * the recursion.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    /**
     * Reads VideoPlayService's mediaPlayer field by reflection.
     */
    static MediaPlayer audioOf(VideoPlayService service) {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }
}
