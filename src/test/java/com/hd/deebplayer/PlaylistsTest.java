/*
 * Robolectric tests, with native graphics, for MainActivity's Playlists tab, its see-all screens,
 * a playlist's detail screen and the create and add-to-playlist dialogs. setUp writes one song and
 * a one-video JSON catalogue for the host. Tests seed the database through DAO calls run by
 * DatabaseTest.off, then find views by text or by predicate and use Host.waitUntil for loads that
 * finish asynchronously. Each MainActivity opened through openMain is kept in mains so tearDown
 * can destroy it. Thumbnails are real one-colour PNG files, so the colour of a row's bitmap shows
 * which image it loaded.
 */
package com.hd.deebplayer;

import static com.hd.deebplayer.DatabaseTest.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.MyAudioPlaylistActivity;
import com.hd.deebplayer.activities.MyYoutubeVideoPlaylistActivity;
import com.hd.deebplayer.activities.PlaylistDetailActivity;
import com.hd.deebplayer.bus.FavoriteVideoUpdateEvent;
import com.hd.deebplayer.dialogs.CreatePlaylistDialog;
import com.hd.deebplayer.entities.FavoriteVideo;
import com.hd.deebplayer.entities.PlaylistVideo;
import com.hd.deebplayer.entities.VideoPlaylist;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;
import com.hd.deebplayer.fragments.PlaylistFragment;
import com.hd.deebplayer.host.Host;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The Playlists tab, its see-all screens, a playlist's videos and the add/create playlist dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistsTest {
    /**
     * The toast expected each time a video is added to a playlist.
     */
    private static final String ADDED = "1 song added to the playlist";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * tearDown destroys only the activities recorded here, so tests must open MainActivity through
     * openMain.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // The song's current modification time places it in both "Last added" and "All songs",
        // each showing "1 song".
        StartTest.mediaFile(folder.newFolder("Music"), "song.mp3", System.currentTimeMillis());
        Host.setUp(folder.getRoot());
        File catalogue = folder.newFile("catalogue.json");
        // Its single video is the only result the "rock" search returns, and its fields fill the
        // PlaylistVideo that addToPlaylist tests read back.
        Files.write(catalogue.toPath(), ("[{\"id\":\"vid00000001\",\"title\":\"Rock Classics Live\","
                + "\"channelTitle\":\"Rock Channel\",\"publishedAt\":\"2024-01-02T10:00:00Z\","
                + "\"duration\":\"PT4M13S\",\"thumbnail\":\"http://127.0.0.1:1/t1.jpg\"}]").getBytes(StandardCharsets.UTF_8));
        Host.youtube(catalogue);
    }

    @After
    public void tearDown() {
        // PlaylistFragment stays on the process-wide EventBus until it is destroyed.
        for (ActivityController<MainActivity> main : mains) {
            main.pause().stop().destroy();
        }
        Host.stopYoutube();
    }

    /**
     * The varargs alternate video id and thumbnail URL, so they must come in pairs, or reading i +
     * 1 runs past the array.
     */
    private static long storePlaylist(String name, String... videoIdsAndThumbnails) throws Exception {
        VideoPlaylist playlist = new VideoPlaylist();
        playlist.setName(name);
        // The id that insert returns is used as the playlist id of each video stored below.
        long id = off(() -> DeebApp.getInstance().getDB().videoPlaylistDao().insert(playlist));
        for (int i = 0; i < videoIdsAndThumbnails.length; i += 2) {
            PlaylistVideo video = new PlaylistVideo();
            video.setVideoId(videoIdsAndThumbnails[i]);
            // Titles follow "Title " plus the id, which the detail-screen test looks for.
            video.setVideoTitle("Title " + videoIdsAndThumbnails[i]);
            video.setVideoThumbnailUrl(videoIdsAndThumbnails[i + 1]);
            video.setPlaylistId(id);
            off(() -> DeebApp.getInstance().getDB().playlistVideoDao().insert(video));
        }
        return id;
    }

    private static void storeFavourite(String videoId, String title) throws Exception {
        FavoriteVideo favourite = new FavoriteVideo();
        favourite.setVideoId(videoId);
        favourite.setTitle(title);
        off(() -> DeebApp.getInstance().getDB().favoriteVideoDao().insert(favourite));
    }

    private static List<VideoPlaylist> storedPlaylists() throws Exception {
        return off(() -> DeebApp.getInstance().getDB().videoPlaylistDao().getAll());
    }

    private static List<PlaylistVideo> storedVideos(long playlistId) throws Exception {
        return off(() -> DeebApp.getInstance().getDB().playlistVideoDao().findByPlaylistId(playlistId));
    }

    private static View find(View view, Predicate<View> what) {
        // Depth-first search that returns the first match in pre-order, or null when none matches.
        if (what.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View text(View root, String text) {
        // Matches only a TextView whose whole text equals the given string.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Dialog latestDialog() {
        // Idling first lets a dialog shown from posted work exist before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void nameAndCreate(Dialog dialog, String name) {
        Button create = (Button) text(dialog.getWindow().getDecorView(), "Create");
        // Create must stay disabled until a name is typed, then become enabled.
        assertFalse("no playlist without a name", create.isEnabled());
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name);
        assertTrue(create.isEnabled());
        create.performClick();
    }

    private MainActivity openMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(controller);
        return controller.get();
    }

    private View openPlaylistsTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        Host.waitUntil("the Playlists tab", () -> playlistFragment(main) != null && playlistFragment(main).isResumed());
        return playlistFragment(main).getView();
    }

    private static Fragment playlistFragment(MainActivity main) {
        // Returns the first PlaylistFragment, or null before the pager has created it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistFragment) {
                return fragment;
            }
        }
        return null;
    }

    /** MainActivity's search, a query against the YouTube stand-in, the result's "add to playlist". */
    private Dialog addToPlaylistFromAYouTubeResult() {
        shadowOf(openMain()).clickMenuItem(R.id.action_search);
        Activity search = Host.followNextActivity();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("rock", true);
        Host.waitUntil("the result", () -> text(decor(search), "Rock Classics Live") != null);
        // The first popup_menu button found belongs to the one result, and its menu item opens the
        // add-to-playlist dialog.
        find(decor(search), v -> v.getId() == R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_song_addto_playlist, 0);
        return latestDialog();
    }

    @Test
    public void addToPlaylistListsTheVideoPlaylistsAndAddsTheVideoToTheChosenOne() throws Exception {
        long favs = storePlaylist("Favs");

        Dialog dialog = addToPlaylistFromAYouTubeResult();
        // The dialog shows its title, then the create option, then each stored video playlist.
        assertEquals(List.of("Add to YouTube playlist", "Create new YouTube playlist", "Favs"),
                Host.texts(dialog.getWindow().getDecorView()));
        text(dialog.getWindow().getDecorView(), "Favs").performClick();

        Host.waitUntil("the added toast", () -> ShadowToast.showedToast(ADDED));
        // Choosing a playlist closes the dialog once the video is added.
        assertFalse(dialog.isShowing());
        PlaylistVideo added = storedVideos(favs).get(0);
        // The stored URL is the watch URL built from the video id, and the type is "youtube".
        assertEquals(List.of("vid00000001", "Rock Classics Live", "Rock Channel", "https://www.youtube.com/watch?v=vid00000001", "youtube"),
                List.of(added.videoId, added.videoTitle, added.videoChannelName, added.videoUrl, added.videoType));
    }

    @Test
    public void aPlaylistCreatedByNameFromAddToPlaylistIsStoredWithTheVideo() throws Exception {
        Dialog add = addToPlaylistFromAYouTubeResult();
        text(add.getWindow().getDecorView(), "Create new YouTube playlist").performClick();
        // The create option opens a second dialog, which must both store the playlist and add the
        // video to it.
        nameAndCreate(latestDialog(), "Road trip");

        Host.waitUntil("both toasts", () -> ShadowToast.showedToast("Created playlist") && ShadowToast.showedToast(ADDED));
        List<VideoPlaylist> playlists = storedPlaylists();
        // Only one playlist exists, so creating did not also add an empty duplicate.
        assertEquals(1, playlists.size());
        assertEquals("Road trip", playlists.get(0).name);
        assertEquals("vid00000001", storedVideos(playlists.get(0).id).get(0).videoId);
    }

    private File png(String name, int color) throws IOException {
        // An 8 by 8 bitmap filled with a single colour; PNG is lossless, so the quality 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int thumbnailColour(RecyclerView list) {
        // The holder is null while row 0 is not laid out.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        Drawable art = row == null ? null : ((ImageView) row.itemView.findViewById(R.id.album_art)).getDrawable();
        // Pixel (1, 1) of the row's bitmap, or 0 when there is none, which never equals Color.RED.
        return art instanceof BitmapDrawable ? ((BitmapDrawable) art).getBitmap().getPixel(1, 1) : 0;
    }

    @Test
    public void thePlaylistsTabShowsVideoPlaylistsAutoPlaylistsAndFavouritesAndReloads() throws Exception {
        // The first video's thumbnail is red, so the tab's row must show the first of the two
        // thumbnails.
        storePlaylist("Road trip", "red", "file://" + png("red.png", Color.RED), "blue", "file://" + png("blue.png", Color.BLUE));
        storePlaylist("Empty");
        // The entity in the title must appear decoded as "Fav & one".
        storeFavourite("fav1", "Fav &amp; one");

        View tab = openPlaylistsTab(openMain());
        // The expected order is each section's heading, its "See all", then its rows with their
        // counts, for example " 2 Songs" for two stored videos.
        Host.waitUntil("the three rows", () -> Host.texts(tab).equals(List.of("Video playlists", "See all",
                "Road trip", " 2 Songs", "Empty", " 0 Songs", "Audio playlists", "See all",
                "Last added", "1 song", "All songs", "1 song", "Favourites", "Fav & one")));
        Host.waitUntil("the first video's thumbnail", () -> thumbnailColour(tab.findViewById(R.id.video_recyclerview)) == Color.RED);

        // A playlist stored after the tab loaded shows only after a pause and resume reloads the
        // tab.
        storePlaylist("Later");
        mains.get(0).pause().resume();
        Host.waitUntil("a playlist stored meanwhile, on resume", () -> Host.texts(tab).contains("Later"));

        storeFavourite("fav2", "Second");
        // A favourite stored directly shows only once the update event is posted.
        EventBus.getDefault().post(new FavoriteVideoUpdateEvent("ADD"));
        Host.waitUntil("a favourite added, on its event", () -> Host.texts(tab).contains("Second"));
    }

    @Test
    public void aVideoPlaylistOpensItsVideosAndAVideoPlaysInTheFloatingPlayer() throws Exception {
        // Null thumbnails: the detail screen must still list both videos.
        storePlaylist("Road trip", "vidA", null, "vidB", null);
        View tab = openPlaylistsTab(openMain());
        Host.waitUntil("the playlist", () -> text(tab, "Road trip") != null);

        ((RecyclerView) tab.findViewById(R.id.video_recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppCompatActivity detail = (AppCompatActivity) Host.followNextActivity();
        assertTrue(detail instanceof PlaylistDetailActivity);
        assertEquals("Road trip", detail.getSupportActionBar().getTitle().toString());
        Host.waitUntil("its videos", () -> Host.texts(decor(detail)).containsAll(List.of("Title vidA", "Title vidB")));

        // The permission is granted before the tap so that it starts the player service.
        ShadowSettings.setCanDrawOverlays(true);
        ((RecyclerView) detail.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = shadowOf(Host.app()).getNextStartedService();
        assertEquals(FloatingYTPlayer.class.getName(), player.getComponent().getClassName());
        // Row 1 is the second video stored, vidB, which is passed in the videoId extra.
        assertEquals("vidB", player.getStringExtra("videoId"));
    }

    @Test
    public void seeAllAudioPlaylistsPutsTheAutomaticOnesFirst() {
        // The name sorts before the automatic playlists alphabetically, so the order checked below
        // cannot come from sorting by name.
        MusicPlayer.createPlaylist(Host.app(), "Aaa mix");
        openPlaylistsTab(openMain()).findViewById(R.id.btnSeeAllPlaylist).performClick();

        Activity all = Host.followNextActivity();
        assertTrue(all instanceof MyAudioPlaylistActivity);
        Host.waitUntil("the playlists, automatic first", () -> {
            List<String> texts = Host.texts(decor(all));
            return texts.containsAll(List.of("Last added", "All songs", "Aaa mix"))
                    && texts.indexOf("All songs") < texts.indexOf("Aaa mix")
                    && texts.indexOf("Last added") < texts.indexOf("Aaa mix");
        });
    }

    @Test
    public void seeAllVideoPlaylistsListsThemAndCreatesOne() throws Exception {
        storePlaylist("Favs");
        openPlaylistsTab(openMain()).findViewById(R.id.btnSeeAllVideoPlaylist).performClick();

        Activity all = Host.followNextActivity();
        assertTrue(all instanceof MyYoutubeVideoPlaylistActivity);
        Host.waitUntil("the stored playlist", () -> text(decor(all), "Favs") != null);
        all.findViewById(R.id.btn_create_playlist).performClick();
        nameAndCreate(latestDialog(), "New one");

        Host.waitUntil("the new playlist listed", () -> text(decor(all), "New one") != null);
        // The earlier playlist and the new one: two in all.
        assertEquals(2, storedPlaylists().size());
    }

    @Test
    public void aSeeAllRowPassesItsThumbnailIgnoresATapWhileReloadingAndDropsItWhenEmptied() throws Exception {
        String red = "file://" + png("red.png", Color.RED);
        long road = storePlaylist("Road trip", "red", red);
        ActivityController<MyYoutubeVideoPlaylistActivity> all = Robolectric.buildActivity(MyYoutubeVideoPlaylistActivity.class).setup();
        RecyclerView list = all.get().findViewById(R.id.recyclerview);
        Host.waitUntil("the thumbnail", () -> thumbnailColour(list) == Color.RED);
        list.getChildAt(0).performClick();
        // Tapping the row passes its thumbnail URL to the detail screen; reading the started
        // activity also consumes it, so the null check below sees only later starts.
        assertEquals(red, shadowOf(Host.app()).getNextStartedActivity().getStringExtra(PlaylistDetailActivity.EXTRA_IMAGE_URL));

        off(() -> {
            DeebApp.getInstance().getDB().playlistVideoDao().deleteByPlaylistId(road);
            // Returns null only to make the block a Callable for off.
            return null;
        });
        // The tap comes after the reload reaches the adapter and before the next frame lays it out.
        ShadowChoreographer.setPaused(true);
        all.pause().resume();
        // Waiting until the adapter holds updates not yet laid out places the tap inside the
        // reload.
        Host.waitUntil("the list reloading", list::hasPendingAdapterUpdates);
        list.getChildAt(0).performClick();
        ShadowChoreographer.setPaused(false);
        // Frames are released and 50 ms run so that any start posted by the tap would have
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("a tap while the list reloads", null, shadowOf(Host.app()).getNextStartedActivity());
        Host.waitUntil("the emptied playlist", () -> Host.texts(list).contains(" 0 Songs"));
        // The emptied row must no longer show the red thumbnail.
        assertNotEquals(Color.RED, thumbnailColour(list));
    }

    @Test
    public void theCreateDialogRestoredInANewProcessStillCreates() throws Exception {
        ActivityController<MyYoutubeVideoPlaylistActivity> all = Robolectric.buildActivity(MyYoutubeVideoPlaylistActivity.class).setup();
        all.get().findViewById(R.id.btn_create_playlist).performClick();
        latestDialog();
        Bundle state = new Bundle();
        // The state is saved while the create dialog is showing, so the new activity restores it.
        all.pause().stop().saveInstanceState(state).destroy();
        // A new process has no static field set by the dialog's factory.
        ReflectionHelpers.setStaticField(CreatePlaylistDialog.class, "mDB", null);

        // The activity is rebuilt from the saved state, which shows the dialog again; creating
        // must still work with the static field cleared.
        Activity again = Robolectric.buildActivity(MyYoutubeVideoPlaylistActivity.class).setup(state).get();
        nameAndCreate(latestDialog(), "New one");
        Host.waitUntil("the new playlist listed", () -> text(decor(again), "New one") != null);
    }
}
