/*
 * Robolectric tests for the music side of the app: the Songs tab and its row menu, playback order,
 * audio playlists, and the songs and videos found by the gallery search. Each test builds a
 * library of real files in a TemporaryFolder with file() and library(), hands the folder to
 * Host.setUp, and adjusts MediaStore rows with tag(). It then drives the screens through their
 * views: selecting tabs, clicking rows, picking popup menu items and tapping dialog texts. rows()
 * renders a RecyclerView at a fixed size and turns each row into its joined texts, which await()
 * compares with expected strings through Host.waitUntil. Playback is read from MusicPlayer's
 * static calls, and time moves forward by idling the main looper, as playToTheEnd does.
 */
package com.hd.deebplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hd.deebplayer.activities.Main2player;
import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.MyAudioPlaylistActivity;
import com.hd.deebplayer.activities.PlaylistDetailActivity;
import com.hd.deebplayer.activities.SearchTabActivity;
import com.hd.deebplayer.dataloaders.PlaylistLoader;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;
import com.hd.deebplayer.fragments.PlaylistFragment;
import com.hd.deebplayer.fragments.SearchGalleryFragment;
import com.hd.deebplayer.fragments.SongsFragment;
import com.hd.deebplayer.host.DeviceLog;
import com.hd.deebplayer.host.Host;
import com.hd.deebplayer.models.Playlist;
import com.hd.deebplayer.whatsappvideo.VideosDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Songs tab, its row menu, the gallery search's songs, audio playlists, MusicService. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {
    /**
     * The audio table that tag() and id() query by title.
     */
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Read once when the class loads and used as the modification time of new files. The playlist
     * test gives Old.mp3 an earlier fixed time and expects it outside "Last added".
     */
    private static final long NOW = System.currentTimeMillis();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void emptyQueue() {
        // MusicPlayer is used through static calls, so its queue would carry one test's songs into
        // the next unless cleared here.
        MusicPlayer.clearQueue();
    }

    @After
    public void stopMusic() {
        // Stops the music service, then calls Host.runServices, the same pairing the tests use
        // after starting a service.
        Host.app().stopService(new Intent(Host.app(), MusicService.class));
        Host.runServices();
        Host.stopYoutube();
    }

    /** Music files titled by their names, each by the artist "by <title>", as a scanner reads the tags. */
    private void library(String... titles) throws IOException {
        // Every file is written before Host.setUp receives the folder. The artist tags follow
        // afterwards because tag() only updates rows that already exist. Example: library("Alpha")
        // writes Music/Alpha.mp3 and gives the row titled Alpha the artist "by Alpha".
        for (String title : titles) {
            file("Music/" + title + ".mp3", NOW);
        }
        Host.setUp(folder.getRoot());
        for (String title : titles) {
            tag(title, "artist", "by " + title);
        }
    }

    private static void tag(String title, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Updates the given column in every audio row whose title matches exactly. If no row
        // matches, nothing changes. The tests use it to set is_music to 0 or to blank a title.
        Host.app().getContentResolver().update(AUDIO, values, "title = ?", new String[]{title});
    }

    private File file(String name, long modified) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        // Three bytes are enough to create the file. The modification time is set only after
        // writing, since writing would update it again.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    private static long id(String title) {
        try (Cursor c = Host.app().getContentResolver().query(AUDIO, new String[]{"_id"}, "title = ?", new String[]{title}, null)) {
            // Returns the _id of the first row with that title, or -1 if there is none. Tests
            // compare against -1 to prove that a deleted song's row is gone.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static RecyclerView tab(MainActivity main, int tab, Class<? extends Fragment> type, int listId) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(main, type).getView().findViewById(listId);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given type. If none is attached, it fails
        // with an AssertionError naming the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView songsTab(MainActivity main, String... rows) {
        RecyclerView list = tab(main, 1, SongsFragment.class, R.id.recyclerview);
        await("the songs " + Arrays.toString(rows), list, rows);
        return list;
    }

    /** Waits until the list shows exactly these rows, each the texts of a row joined by spaces. */
    private static void await(String what, RecyclerView list, String... rows) {
        // Order and count both count. Example: an extra row or two swapped rows keep the wait
        // going until Host.waitUntil gives up.
        Host.waitUntil(what, () -> rows(list).equals(Arrays.asList(rows)));
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // The list has no window, so it is measured 1080 px wide and at most 5000 px tall and then
        // laid out to bind its view holders. A row that falls outside that height has no holder
        // and is recorded as null, so it never equals an expected string.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // A list with no adapter yet counts as zero rows, which makes rows() return an empty list.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            out.add(holder == null ? null : String.join(" ", Host.texts(holder.itemView)));
        }
        return out;
    }

    private static View row(RecyclerView list, int position) {
        // Expects the position to be bound already by rows(), await() or assertMarked(). For any
        // other position the holder lookup gives null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void menu(RecyclerView list, int position, int itemId) {
        // Clicks the row's overflow button, then runs the item on the most recently shown popup
        // menu. The idle lets any dialog or list change that follows take effect.
        row(list, position).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view below root that shows exactly this text. */
    private static void tap(View root, String text) {
        // Finds the first view with exactly this text, searching depth first, so a longer text
        // that merely contains it does not match.
        View view = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, java.util.function.Predicate<View> test) {
        // Pre-order search: a view is tested before its children, and the children are tested in
        // index order. Returns null when nothing matches.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing. Its decor view is returned so that find() and
        // tap() can search inside it.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Plays 60 s, the length the host gives every file, so the song ends and the next one starts. */
    private static void playToTheEnd() {
        // One second more than the song's length, so the end of the song is handled. runServices
        // then gives the service the chance to move on to the next song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Host.runServices();
    }

    @Test
    public void songsTabListsTheMusicWithNumberTitleAndArtist() throws IOException {
        // untitled.mp3 has its title blanked and Gamma is marked as not music, and neither is
        // expected in the list. Alpha and Beta appear sorted by title and numbered from 1,
        // whatever order library() was given.
        file("Music/untitled.mp3", NOW);
        library("Beta", "Alpha", "Gamma");
        tag("Gamma", "is_music", "0");
        tag("untitled", "title", "");

        songsTab(main(), "1 Alpha by Alpha", "2 Beta by Beta");
    }

    @Test
    public void tappingASongStopsTheFloatingPlayerAndPlaysTheListFromThatSong() throws IOException {
        library("Alpha", "Beta", "Gamma");
        // A floating player is started with a videoId extra, so the test can show that tapping a
        // song stops it.
        Host.app().startService(new Intent(Host.app(), FloatingYTPlayer.class).putExtra("videoId", "v1"));
        Host.runServices();
        assertNotNull(Host.service(FloatingYTPlayer.class));
        RecyclerView list = songsTab(main(), "1 Alpha by Alpha", "2 Beta by Beta", "3 Gamma by Gamma");

        row(list, 1).performClick();
        Host.runServices();

        assertNull(Host.service(FloatingYTPlayer.class));
        assertNotNull(Host.service(MusicService.class));
        assertEquals(id("Beta"), MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        // The queue starts at the tapped song, Beta, so Gamma plays after it ends.
        playToTheEnd();
        assertEquals(id("Gamma"), MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void theTappedSongTakesThePlayingMarkAtOnceAlsoAfterADeleteAboveIt() throws IOException {
        library("Alpha", "Beta", "Gamma");
        RecyclerView list = songsTab(main(), "1 Alpha by Alpha", "2 Beta by Beta", "3 Gamma by Gamma");
        row(list, 1).performClick();
        Host.runServices();
        assertMarked(list, 1);

        // Deletes Alpha, the row above the playing Beta. The following tap on position 1, now
        // Gamma, must move the mark to that position without an offset from the removed row.
        menu(list, 0, R.id.popup_song_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the row gone", list, "1 Beta by Beta", "2 Gamma by Gamma");
        row(list, 1).performClick();
        Host.runServices();

        assertEquals(id("Gamma"), MusicPlayer.getCurrentAudioId());
        assertMarked(list, 1);
    }

    /** Only the row at marked shows the playing mark, with the list laid out as it is now. */
    private static void assertMarked(RecyclerView list, int marked) {
        // rows() runs first so every holder is bound. Then the visualizer must be VISIBLE only at
        // marked and GONE on every other row.
        int count = rows(list).size();
        for (int i = 0; i < count; i++) {
            assertEquals("row " + i, i == marked ? View.VISIBLE : View.GONE,
                    row(list, i).findViewById(R.id.visualizer).getVisibility());
        }
    }

    @Test
    public void rowMenuPlaysPlaysNextAndQueues() throws IOException {
        library("Alpha", "Beta", "Gamma", "Delta");
        RecyclerView list = songsTab(main(),
                "1 Alpha by Alpha", "2 Beta by Beta", "3 Delta by Delta", "4 Gamma by Gamma");

        // Expected queue, step by step: playing Delta (position 2 in title order) plays the list
        // from it: Delta, Gamma. Queuing Alpha adds it at the end: Delta, Gamma, Alpha. Play next
        // puts Beta after the current song: Delta, Beta, Gamma, Alpha.
        menu(list, 2, R.id.popup_song_play);
        menu(list, 0, R.id.popup_song_addto_queue);
        menu(list, 1, R.id.popup_song_play_next);
        Host.runServices();

        List<Long> played = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            assertTrue(MusicPlayer.isPlaying());
            played.add(MusicPlayer.getCurrentAudioId());
            playToTheEnd();
        }
        assertEquals(Arrays.asList(id("Delta"), id("Beta"), id("Gamma"), id("Alpha")), played);
        // After four songs have ended, nothing is left to play.
        assertFalse("the queue has ended", MusicPlayer.isPlaying());
    }

    @Test
    public void aQueuedSongDeletedMeanwhileIsSkipped() throws IOException {
        library("Alpha", "Beta", "Gamma");
        RecyclerView list = songsTab(main(), "1 Alpha by Alpha", "2 Beta by Beta", "3 Gamma by Gamma");
        row(list, 0).performClick();
        Host.runServices();

        // Beta is deleted while Alpha plays from a queue of Alpha, Beta, Gamma. When Alpha ends,
        // playback goes straight to Gamma.
        menu(list, 1, R.id.popup_song_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        playToTheEnd();

        assertEquals(id("Gamma"), MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void addToPlaylistCreatesAPlaylistOrAddsToAnExistingOne() throws IOException {
        library("Alpha", "Beta");
        MainActivity main = main();
        RecyclerView list = songsTab(main, "1 Alpha by Alpha", "2 Beta by Beta");

        addToNewPlaylist(list, 0, "Road");

        // A new playlist holds the one song it was created with. Adding a second song by tapping
        // the existing name raises the count to 2.
        assertEquals("1 song added to the playlist", ShadowToast.getTextOfLatestToast());
        List<Playlist> playlists = PlaylistLoader.getPlaylists(main, false);
        assertEquals(1, playlists.size());
        assertEquals("Road", playlists.get(0).name);
        assertEquals(id("Alpha"), PlaylistLoader.getSongsInPlaylist(main, playlists.get(0).id).get(0).id);

        menu(list, 1, R.id.popup_song_addto_playlist);
        tap(latestDialog(), "Road");

        assertEquals("1 song added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(2, PlaylistLoader.getPlaylists(main, false).get(0).songCount);
    }

    @Test
    public void aPlaylistNameIsTakenOnceAndASongJoinsAPlaylistOnce() throws IOException {
        library("Alpha");
        MainActivity main = main();
        RecyclerView list = songsTab(main, "1 Alpha by Alpha");
        addToNewPlaylist(list, 0, "Road");

        // Creating a second playlist named Road fails with a toast. Adding the same song again
        // reports 0 added, and the stored count stays at 1.
        addToNewPlaylist(list, 0, "Road");
        assertEquals("Unable to create playlist", ShadowToast.getTextOfLatestToast());
        menu(list, 0, R.id.popup_song_addto_playlist);
        tap(latestDialog(), "Road");
        assertEquals("0 songs added to the playlist", ShadowToast.getTextOfLatestToast());

        List<Playlist> playlists = PlaylistLoader.getPlaylists(main, false);
        assertEquals(1, playlists.size());
        assertEquals(1, playlists.get(0).songCount);
    }

    private static void addToNewPlaylist(RecyclerView list, int position, String name) {
        menu(list, position, R.id.popup_song_addto_playlist);
        // The first dialog offers the new-playlist entry, which opens a second dialog that becomes
        // the latest. Its first EditText takes the name before Create is tapped.
        tap(latestDialog(), "Create new playlist");
        View create = latestDialog();
        ((EditText) find(create, v -> v instanceof EditText)).setText(name);
        tap(create, "Create");
    }

    @Test
    public void shareOffersTheSongsAudio() throws IOException {
        library("Alpha");
        MainActivity main = main();
        menu(songsTab(main, "1 Alpha by Alpha"), 0, R.id.popup_song_share);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(ContentUris.withAppendedId(AUDIO, id("Alpha")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAfterConfirmingRemovesTheFileTheRowAndTheListEntry() throws IOException {
        library("Alpha", "Beta", "Gamma");
        File beta = new File(folder.getRoot(), "Music/Beta.mp3");
        RecyclerView list = songsTab(main(), "1 Alpha by Alpha", "2 Beta by Beta", "3 Gamma by Gamma");

        menu(list, 1, R.id.popup_song_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog names the song, and the file must still exist until the positive
        // button is pressed. Afterwards the file, the MediaStore row and the list row are all
        // gone.
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("Delete Beta?"));
        assertTrue("nothing goes before the confirmation", beta.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await("the row gone", list, "1 Alpha by Alpha", "2 Gamma by Gamma");
        assertFalse(beta.exists());
        assertEquals(-1, id("Beta"));
        assertEquals("1 song deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryTabListsMatchingSongsAndTappingOnePlaysTheLibraryFromIt() throws IOException {
        file("Movies/Alpha trip.mp4", NOW);
        file("Movies/Beach.mp4", NOW);
        library("Alpha", "Beta", "Alphabet");
        // Gives Host.youtube an empty JSON array as the catalogue, so only local results are
        // checked.
        Files.write(folder.newFile("catalogue.json").toPath(), "[]".getBytes());
        Host.youtube(new File(folder.getRoot(), "catalogue.json"));
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchTabActivity search = (SearchTabActivity) Host.followNextActivity();
        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        ((SearchView) find(search.getWindow().getDecorView(), v -> v instanceof SearchView)).setQuery("alpha", true);
        RecyclerView results = fragment(search, SearchGalleryFragment.class).getView().findViewById(R.id.recyclerview);
        // The query "alpha" matches Alpha and Alphabet but not Beta. The results start with a
        // "Songs" header row, so position 2 is Alphabet. Among the videos only "Alpha trip.mp4"
        // matches, not Beach.
        await("the matching songs", results, "Songs", "Alpha Music", "Alphabet Music");
        RecyclerView videos = fragment(search, SearchGalleryFragment.class).getView().findViewById(R.id.my_recycler_view_allvideos);
        Host.waitUntil("the matching video", () -> rows(videos).size() == 1 && rows(videos).get(0).contains("Alpha trip.mp4"));

        row(results, 2).performClick();
        // The main looper is advanced 100 ms before services run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.runServices();

        assertEquals(id("Alphabet"), MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        Activity nowPlaying = Host.followNextActivity();
        assertTrue(nowPlaying instanceof MainActivity);
        // The tap opens MainActivity on page 1, the songs. There the tapped Alphabet is marked at
        // row 1 in title order, and the test's message expects Alpha to play after it.
        assertEquals(1, ((ViewPager) nowPlaying.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView songs = songsTab((MainActivity) nowPlaying, "1 Alpha by Alpha", "2 Alphabet by Alphabet", "3 Beta by Beta");
        assertEquals(View.GONE, row(songs, 0).findViewById(R.id.visualizer).getVisibility());
        assertEquals("the playing song is marked", View.VISIBLE, row(songs, 1).findViewById(R.id.visualizer).getVisibility());
        playToTheEnd();
        assertEquals("then the library in its order", id("Alpha"), MusicPlayer.getCurrentAudioId());
    }

    @Test
    @Config(shadows = DeviceLog.class)
    public void galleryTabFindsAVideoWithoutABucketAsAtTheStorageRoot() throws IOException {
        file("clip.mp4", NOW);
        // The library holds only clip.mp4. With a null selection the update clears the bucket name
        // on every video row, and the search must still list the clip.
        Host.setUp(folder.getRoot());
        ContentValues values = new ContentValues();
        values.putNull("bucket_display_name");
        Host.app().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, null, null);
        Host.youtube(null);
        SearchTabActivity search = Robolectric.buildActivity(SearchTabActivity.class).setup().get();
        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(1).select();
        ((SearchView) find(search.getWindow().getDecorView(), v -> v instanceof SearchView)).setQuery("clip", true);
        RecyclerView videos = fragment(search, SearchGalleryFragment.class).getView().findViewById(R.id.my_recycler_view_allvideos);
        Host.waitUntil("the video", () -> rows(videos).size() == 1 && rows(videos).get(0).contains("clip.mp4"));
    }

    @Test
    public void playlistsAreListedWithTheirCountsAndASongRemovedLeavesIt() throws IOException {
        file("Music/Old.mp3", 1_500_000_000_000L);
        library("Alpha", "Beta");
        // Road is created directly through MusicPlayer with Alpha and Beta. Old.mp3 counts toward
        // All songs (3) but, with its older time, not toward Last added (2).
        long road = MusicPlayer.createPlaylist(Host.app(), "Road");
        MusicPlayer.addToPlaylist(Host.app(), new long[]{id("Alpha"), id("Beta")}, road);
        MainActivity main = main();

        RecyclerView auto = tab(main, 2, PlaylistFragment.class, R.id.horizontal_recyclerview);
        await("the automatic playlists", auto, "Last added 2 songs", "All songs 3 songs");
        fragment(main, PlaylistFragment.class).getView().findViewById(R.id.btnSeeAllPlaylist).performClick();
        Activity all = Host.followNextActivity();
        assertTrue(all instanceof MyAudioPlaylistActivity);
        RecyclerView playlists = all.findViewById(R.id.recyclerview);
        await("every audio playlist", playlists, "Last added 2 songs", "All songs 3 songs", "Road 2 songs");

        // Row 2 is Road, after the two automatic playlists. Removing Alpha from it leaves Beta in
        // the playlist while All songs, the default playlist at index 1, still counts 3.
        row(playlists, 2).performClick();
        Activity detail = Host.followNextActivity();
        assertTrue(detail instanceof PlaylistDetailActivity);
        RecyclerView songs = detail.findViewById(R.id.recyclerview);
        await("the playlist's songs", songs, "1 Alpha by Alpha", "2 Beta by Beta");
        menu(songs, 0, R.id.popup_song_remove_playlist);
        // Checks that the remove-from-playlist item is visible on the popup menu opened from the
        // playlist detail screen.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.popup_song_remove_playlist).isVisible());

        await("the song gone from the playlist", songs, "1 Beta by Beta");
        assertEquals(1, PlaylistLoader.getSongsInPlaylist(detail, road).size());
        assertEquals("the song stays in the library", 3, PlaylistLoader.getDefaultPlaylist(detail).get(1).songCount);
    }

    @Test
    public void tappingAVideoStopsTheMusicService() throws IOException {
        file("Movies/clip.mp4", NOW);
        library("Alpha");
        MainActivity main = main();
        row(songsTab(main, "1 Alpha by Alpha"), 0).performClick();
        Host.runServices();
        assertTrue(MusicPlayer.isPlaying());

        // Tab 0 lists the one video. Tapping it stops the music service and starts Main2player.
        RecyclerView videos = tab(main, 0, VideosDownload.class, R.id.my_recycler_view_allvideos);
        Host.waitUntil("the video listed", () -> rows(videos).size() == 1);
        row(videos, 0).performClick();
        Host.runServices();

        assertNull(Host.service(MusicService.class));
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(Main2player.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
