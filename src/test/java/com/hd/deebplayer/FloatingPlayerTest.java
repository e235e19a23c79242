/*
 * Robolectric tests that drive the app from MainActivity's YouTube search into the
 * FloatingYTPlayer service and check the overlay window it adds. setUp starts the host with a
 * three-video catalogue and one song, grants the overlay permission, opens search and submits
 * "piano". Each test then taps a result through play, which runs the started service and finds the
 * single window holding a web view. assertPlays compares that window's loaded URL and title with
 * the current video kept in PreferencesUtility, so the player must have stored the video before
 * the window is checked. tearDown stops a running player before destroying the activity and the
 * host's YouTube side.
 */
package com.hd.deebplayer;

import static com.hd.deebplayer.YouTubeTest.rows;
import static com.hd.deebplayer.YouTubeTest.tapRow;
import static com.hd.deebplayer.YouTubeTest.titles;
import static com.hd.deebplayer.YouTubeTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.api.services.youtube.model.SearchResult;
import com.google.gson.JsonArray;
import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.SearchTabActivity;
import com.hd.deebplayer.entities.FavoriteVideo;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;
import com.hd.deebplayer.host.Host;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.PreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The floating YouTube player, its list of results and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {
    /**
     * The folder's root is both the parent of the Music folder and the root handed to the host.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private SearchTabActivity search;
    private RecyclerView results;

    @Before
    public void setUp() throws Exception {
        JsonArray catalogue = new JsonArray();
        // This title carries an HTML entity, so assertPlays checks the window's text against the
        // title decoded by Html.fromHtml, not the raw string.
        catalogue.add(video("pianoA", "Piano &amp; voice", "Keys", 1, "PT4M13S"));
        catalogue.add(video("pianoB", "Piano waltz", "Keys", 2, "PT3M"));
        catalogue.add(video("pianoC", "Piano etude", "Keys", 3, "PT2M"));
        // One song in Music gives the Songs tab the single row that
        // lockingTheScreenOrTappingASongStopsIt taps.
        StartTest.mediaFile(folder.newFolder("Music"), "tune.mp3", 1_700_000_000_000L);
        YouTubeTest.startHost(folder, catalogue, folder.getRoot());
        // The permission is granted before MainActivity is set up; the player's window is later
        // found through the shadow window manager.
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        search = YouTubeTest.openSearch(controller.get());
        YouTubeTest.searchView(search).setQuery("piano", true);
        // The 3 matches the three catalogue videos that "piano" is expected to return.
        results = YouTubeTest.youtubeList(search, 3);
    }

    @After
    public void tearDown() {
        // A player or a Playlists tab left alive would stay subscribed to the EventBus.
        if (Host.service(FloatingYTPlayer.class) != null) {
            Host.service(FloatingYTPlayer.class).stopSelf();
            // Running services lets the stop complete before the activity is destroyed below.
            Host.runServices();
        }
        controller.pause().stop().destroy();
        Host.stopYoutube();
    }

    /** Taps the search result and returns the player's window. */
    private View play(int position) {
        tapRow(results, position);
        // The tap only starts the service; runServices makes it run so Host.service can return it.
        Host.runServices();
        assertNotNull("the player runs", Host.service(FloatingYTPlayer.class));
        return window();
    }

    /** The player's overlay window, null when there is none. */
    private static View window() {
        View found = null;
        // Every view added through the window manager is scanned, and the player's is the one
        // holding R.id.web_view.
        ShadowWindowManagerImpl windows = Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.web_view) != null) {
                // Failing here on a second match makes every call also check that the player never
                // adds two windows.
                assertNull("one window", found);
                found = view;
            }
        }
        return found;
    }

    private static SearchResult current() {
        // The saved current video is the reference every assertion about what plays is compared
        // with.
        return PreferencesUtility.getInstance(Host.app()).getCurrentVideo();
    }

    /** The window plays the current video and is titled with it, which is the result's title. */
    private void assertPlays(View window, String title) {
        String url = shadowOf((WebView) window.findViewById(R.id.web_view)).getLastLoadedUrl();
        // For a current id of pianoB the expected URL is EMBED_URL_PREFIX + "pianoB?autoplay=1".
        assertEquals(FloatingYTPlayer.EMBED_URL_PREFIX + current().getId().getVideoId() + "?autoplay=1", url);
        assertEquals(title, ((TextView) window.findViewById(R.id.video_title)).getText().toString());
        assertEquals(title, Html.fromHtml(current().getSnippet().getTitle()).toString());
    }

    private List<String> favourites() {
        return rows(controller.get().findViewById(R.id.fav_recyclerview));
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on a separate thread and get blocks until it returns, keeping database
        // reads off the main thread.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void tappingAResultPlaysItInAFloatingWindowTitledFromTheCurrentVideo() {
        assertPlays(play(0), titles(results).get(0));
    }

    @Test
    public void tappingAnotherResultSwitchesItsVideo() {
        View window = play(0);

        // The second tap must reuse the same window rather than add another.
        assertSame(window, play(1));
        assertPlays(window, titles(results).get(1));
    }

    @Test
    public void theWindowListsTheLastResultsAndTappingOnePlaysIt() {
        View window = play(0);
        RecyclerView list = window.findViewById(R.id.recyclerview);
        // The overlay is laid out by hand at 480 by 2000 pixels so its list creates row views that
        // rows and tapRow can read.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 2000);

        assertEquals(rows(results), rows(list));
        tapRow(list, 2);
        assertPlays(window, titles(results).get(2));
    }

    @Test
    public void itsSearchButtonShowsTheSavedResultsAndQueryAndBackGoesToTheMainScreen() {
        play(0).findViewById(R.id.btn_search).performClick();
        // The search button starts SearchTabActivity, which followNextActivity builds and returns.
        SearchTabActivity again = (SearchTabActivity) Host.followNextActivity();

        assertTrue(again.getIntent().getBooleanExtra("fromPlayer", false));
        assertEquals("piano", YouTubeTest.searchView(again).getQuery().toString());
        assertEquals(rows(results), rows(YouTubeTest.youtubeList(again, 3)));
        again.onBackPressed();
        assertTrue(Host.followNextActivity() instanceof MainActivity);
        assertTrue(again.isFinishing());
    }

    @Test
    public void theFavouriteButtonAddsOrRemovesTheVideoInThePlaylistsTab() throws Exception {
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        View window = play(0);
        View favourite = window.findViewById(R.id.btn_favorite);
        String id = current().getId().getVideoId();
        String title = titles(results).get(0);

        favourite.performClick();
        // Storing the favourite happens asynchronously, hence the wait before the database read.
        Host.waitUntil("the favourite listed", () -> favourites().equals(Collections.singletonList(title)));
        FavoriteVideo stored = offMain(() -> DeebApp.getInstance().getDB().favoriteVideoDao().findByVideoId(id));
        assertEquals(current().getSnippet().getThumbnails().getHigh().getUrl(), stored.getUrl());
        assertTrue(favourite.isSelected());
        // Playing another video must clear the selected state, and tapping the favourite row must
        // bring the first video back into the same window.
        play(1);
        Host.waitUntil("another video, no favourite", () -> !favourite.isSelected());
        tapRow(controller.get().findViewById(R.id.fav_recyclerview), 0);
        assertPlays(window, title);

        Host.waitUntil("its favourite state", favourite::isSelected);
        // A second click on a selected favourite removes it from both the list and the database.
        favourite.performClick();
        Host.waitUntil("the favourite gone", () -> favourites().isEmpty());
        assertNull(offMain(() -> DeebApp.getInstance().getDB().favoriteVideoDao().findByVideoId(id)));
        assertFalse(favourite.isSelected());
    }

    @Test
    public void closeStopsItAndRemovesTheWindow() {
        play(0).findViewById(R.id.btn_close).performClick();
        Host.runServices();

        assertNull(Host.service(FloatingYTPlayer.class));
        // Both the host's record and DeebUtils must report the service as gone.
        assertFalse(DeebUtils.isServiceRunning(search, FloatingYTPlayer.class));
        assertNull(window());
    }

    @Test
    public void lockingTheScreenOrTappingASongStopsIt() {
        play(0);
        // The screen-off broadcast is handled asynchronously, so the test waits for the service to
        // disappear.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.waitUntil("the lock to stop the player", () -> Host.service(FloatingYTPlayer.class) == null);
        assertNull(window());

        play(1);
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        Host.waitUntil("the Songs tab", () -> true);
        // The fragment at index 1 is taken to be the Songs tab just selected.
        View songs = controller.get().getSupportFragmentManager().getFragments().get(1).getView();
        // The list is waited for until it holds its one song, which is then tapped.
        tapRow(YouTubeTest.loaded(songs.findViewById(R.id.recyclerview), 1), 0);
        Host.runServices();
        assertNull(Host.service(FloatingYTPlayer.class));
        assertNull(window());
    }
}
