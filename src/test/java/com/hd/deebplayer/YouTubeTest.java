/*
 * Runs the app's YouTube search, Discover genre tiles and Trending chart end to end under
 * Robolectric, against a JSON catalogue served through Host. setUp writes the catalogue, starts
 * Host on it, sets the network country to "de", installs a global Glide listener that records each
 * view's latest model in glideLoads, then launches MainActivity. Tests reach screens through
 * static helpers that wait with Host.waitUntil before reading adapters, then check row texts,
 * paging, playback start, dialogs and intents. tearDown destroys the activity if it is still
 * alive, resets Glide and stops the YouTube host.
 */
package com.hd.deebplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hd.deebplayer.activities.DiscoverDetailActivity;
import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.SearchTabActivity;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;
import com.hd.deebplayer.fragments.SearchYoutubeFragment;
import com.hd.deebplayer.host.Host;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.PreferencesUtility;
import com.hd.deebplayer.utils.ServiceUrls;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** YouTube search, Discover and Trending against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
    /**
     * JUnit gives each test a fresh directory for catalogue.json and deletes it afterwards, so
     * catalogues never leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The url of each view's latest Glide load. */
    private final Map<View, Object> glideLoads = new HashMap<>();
    /**
     * Kept so tearDown, and a test that destroys the screen early, can drive MainActivity's
     * lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Rebuilt for each test, so the proxy test's changes cannot affect the others.
        JsonArray catalogue = new JsonArray();
        // Thirteen lessons give a first page of ten and a second of three.
        for (int i = 1; i <= 13; i++) {
            // Only lesson 1 is "PT4M13S", so its row text "4:13 | Piano lesson 1 | Keys Academy"
            // is unique; the others are whole minutes, e.g. i = 12 gives "PT12M".
            catalogue.add(video("piano" + i, "Piano lesson " + i, "Keys Academy", i, i == 1 ? "PT4M13S" : "PT" + i + "M"));
        }
        // The hours form and the seconds-only form below check the duration column; "PT45S" is
        // shown as "0:45".
        catalogue.add(video("guitar1", "Guitar basics", "Strings", 1, "PT1H2M3S"));
        catalogue.add(video("guitar2", "Guitar solo", "Strings", 2, "PT45S"));
        // Twelve jazz videos share one topic and the DE chart; day i sets publishing order, so
        // newest first is Jazz night 12 down to 1, with views 101 to 112.
        for (int i = 1; i <= 12; i++) {
            catalogue.add(chart(video("jazz" + i, "Jazz night " + i, "Blue Note", i, "PT5M"), "/m/03_d0", 100 + i, "DE"));
        }
        // Another topic in the DE chart, so the chart mixes genres.
        catalogue.add(chart(video("rock1", "Rock anthem", "Loud", 20, "PT3M"), "/m/06by7", 1, "DE"));
        // With 500 views it outnumbers every other DE entry (jazz at most 112, rock 1); the
        // trending test expects its thumbnail folk.jpg on the tile.
        catalogue.add(chart(video("folk", "Folk song", "Dorf", 1, "PT3M30S"), "/m/064t9", 500, "DE"));
        // Only in the US chart; the German chart must leave it out despite its views, so the DE
        // chart holds 12 + 1 + 1 = 14 videos.
        catalogue.add(chart(video("top", "Top hit", "Charts", 1, "PT2M"), "/m/064t9", 1_000_000, "US"));
        startHost(folder, catalogue, null);
        // The country the Trending tile and chart are taken for;
        // theTrendingTileNamesTheCountryOfItsChart expects "Germany".
        shadowOf(Host.app().getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        // The listener is global, so every request is seen without touching app code; failed loads
        // are recorded too, so a URL counts even if no image arrives.
        Glide.init(Host.app(), new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
                // Returning false leaves Glide to deliver the error to the target as usual.
                return record(model, target);
            }

            @Override
            public boolean onResourceReady(Object r, Object model, Target<Object> target, DataSource s, boolean first) {
                // Returning false lets Glide set the resource on the target as usual.
                return record(model, target);
            }
        }));
        // setup() runs create, start, resume and makes the activity visible, so views and
        // fragments exist when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        main = controller.get();
    }

    /**
     * Loads into non-view targets are ignored because the map is keyed by view.
     */
    private synchronized boolean record(Object model, Target<Object> target) {
        if (target instanceof ViewTarget) {
            glideLoads.put(((ViewTarget<?, ?>) target).getView(), model);
        }
        return false;
    }

    @After
    public void tearDown() {
        // Its Playlists tab would stay subscribed to the EventBus.
        if (!main.isDestroyed()) {
            // aTrendingThumbnailThatComesAfterTheScreenIsGoneIsNotLoaded destroys it itself, so
            // the lifecycle is only run here when it is still alive.
            controller.pause().stop().destroy();
        }
        // Resets the Glide singleton so the next setUp's init installs a fresh listener.
        Glide.tearDown();
        // Stops the server Host.youtube started, so the next test can start its own.
        Host.stopYoutube();
    }

    /** Host.setUp and Host.youtube on the catalogue. */
    static void startHost(TemporaryFolder folder, JsonArray catalogue, File media) throws Exception {
        // newFile fails if the name exists, so this can run once per TemporaryFolder.
        File file = folder.newFile("catalogue.json");
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        // media may be null, as setUp here passes.
        Host.setUp(media);
        Host.youtube(file);
    }

    /**
     * Builds one catalogue entry; day must be 1 to 31 for a valid date, e.g. day 3 gives
     * "2024-01-03T10:00:00Z", and the thumbnail URL is built from the id.
     */
    static JsonObject video(String id, String title, String channel, int day, String duration) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("title", title);
        v.addProperty("channelTitle", channel);
        v.addProperty("publishedAt", String.format("2024-01-%02dT10:00:00Z", day));
        v.addProperty("duration", duration);
        v.addProperty("thumbnail", "http://127.0.0.1:9/" + id + ".jpg");
        return v;
    }

    /** A music video (category 10) of the topic, in the region's most-popular chart with its views. */
    private static JsonObject chart(JsonObject v, String topicId, long views, String region) {
        JsonArray topics = new JsonArray();
        topics.add(topicId);
        v.add("topicIds", topics);
        JsonArray regions = new JsonArray();
        regions.add(region);
        v.add("regions", regions);
        v.addProperty("categoryId", "10");
        v.addProperty("viewCount", views);
        return v;
    }

    static SearchTabActivity openSearch(Activity main) {
        // The search menu item starts SearchTabActivity; followNextActivity builds it, and the
        // cast fails if another activity was started.
        shadowOf(main).clickMenuItem(R.id.action_search);
        return (SearchTabActivity) Host.followNextActivity();
    }

    static SearchView searchView(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's menu_search item, not a view in the
        // layout.
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    private SearchTabActivity search(String query) {
        SearchTabActivity search = openSearch(main);
        // Passing true submits, which runs the search; false only types.
        searchView(search).setQuery(query, true);
        return search;
    }

    /** The YouTube tab's list, once it holds at least count rows. */
    static RecyclerView youtubeList(SearchTabActivity search, int count) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchYoutubeFragment) {
                // Waits for the adapter because results arrive asynchronously after the fragment's
                // view exists.
                return loaded(f.getView().findViewById(R.id.recyclerview), count);
            }
        }
        // Reached when no fragment is a SearchYoutubeFragment.
        throw new AssertionError("no YouTube tab");
    }

    static RecyclerView loaded(RecyclerView list, int count) {
        // The check is at least count, so callers may pass a lower bound such as 1 before more
        // rows arrive.
        Host.waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        return list;
    }

    /** The texts of every row, bound as the adapter binds them. */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position is bound directly, so rows not laid out on screen are
            // read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Joins each row's texts with " | ", giving e.g. "0:45 | Guitar solo | Strings".
            out.add(String.join(" | ", Host.texts(holder.itemView)));
        }
        return out;
    }

    /** The titles of the video rows (duration | title | channel). */
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (String row : rows(list)) {
            // Takes the middle field: "4:13 | Piano lesson 1 | Keys Academy" yields "Piano lesson
            // 1"; a row with one field throws.
            out.add(row.split(" \\| ")[1]);
        }
        return out;
    }

    static void tapRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null until the row is laid out, so the wait comes
        // before the click.
        Host.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Scrolls to the end: the next page comes; then, at the last page, no further one is asked. */
    private static void assertPagesTo(RecyclerView list, int count) {
        // Scrolling far past the end triggers the next page request.
        list.scrollBy(0, 1_000_000);
        loaded(list, count);
        // A second scroll at the last page must not show progress or ask for more.
        list.scrollBy(0, 1_000_000);
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.progress_root).getVisibility());
        // A condition that is already true lets pending work run once before the count is
        // rechecked, so a stray extra page would show up here.
        Host.waitUntil("idle", () -> true);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** With overlay permission, a tapped row becomes the current video and the player is started on it. */
    private static void assertTapPlays(RecyclerView list, int position) {
        // Without this flag the tap shows a permission dialog instead of starting the player, as
        // tappingAResultWithoutOverlayPermissionAsksForIt checks.
        ShadowSettings.setCanDrawOverlays(true);
        tapRow(list, position);
        PreferencesUtility preferences = PreferencesUtility.getInstance(Host.app());
        // The tapped row's title must equal the stored current video's title.
        assertEquals(titles(list).get(position), preferences.getCurrentVideo().getSnippet().getTitle());
        Intent start = shadowOf(Host.app()).getNextStartedService();
        assertEquals(FloatingYTPlayer.class.getName(), start.getComponent().getClassName());
        // The service must get the same video id as the stored current video.
        assertEquals(preferences.getCurrentVideo().getId().getVideoId(), start.getStringExtra("videoId"));
    }

    private View discoverTab() {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Lets the pager settle; index 3 of the fragment list is taken as the Discover tab.
        Host.waitUntil("the Discover tab", () -> true);
        return main.getSupportFragmentManager().getFragments().get(3).getView();
    }

    @Test
    public void typingShowsSuggestionsAndTappingOneListsItsVideos() {
        SearchTabActivity search = openSearch(main);
        // Typing without submitting shows suggestions rather than results.
        searchView(search).setQuery("guit", false);
        RecyclerView suggestions = loaded(search.findViewById(R.id.suggestions_list), 1);

        assertTrue(suggestions.isShown());
        // Only the two guitar titles contain "guit"; tapping index 1 searches "Guitar solo" and
        // finds one video.
        assertEquals(Arrays.asList("Guitar basics", "Guitar solo"), rows(suggestions));
        tapRow(suggestions, 1);
        RecyclerView list = youtubeList(search, 1);
        assertTrue(list.isShown());
        assertEquals(Arrays.asList("0:45 | Guitar solo | Strings"), rows(list));
    }

    @Test
    public void anEmptyFieldShowsRecentSearchesNewestFirstAndClearEmptiesThem() {
        // Two submitted queries, piano then guitar, go into the history.
        SearchTabActivity first = search("piano");
        youtubeList(first, 10);
        searchView(first).setQuery("guitar", true);
        SearchTabActivity search = openSearch(main);
        // An empty field switches to the history list.
        searchView(search).setQuery("", false);
        RecyclerView recent = search.findViewById(R.id.suggestions_history_list);

        assertTrue(recent.isShown());
        // Newest first: guitar was submitted last.
        assertEquals(Arrays.asList("guitar", "piano"), rows(recent));
        // Rerunning "piano" from history moves it to the front, so the order flips.
        tapRow(recent, 1);
        assertTrue(titles(youtubeList(search, 10)).contains("Piano lesson 1"));
        searchView(search).setQuery("", false);
        assertEquals(Arrays.asList("piano", "guitar"), rows(recent));
        search.findViewById(R.id.btn_clear).performClick();
        assertFalse(recent.isShown());
        // Clearing removes the stored history altogether, not just the rows.
        assertNull(DeebUtils.getSuggestionHistory(search));
    }

    @Test
    public void submittingListsTheMatchesWithChannelAndDurationAPageAtATime() {
        RecyclerView list = youtubeList(search("piano"), 10);

        // Ten of the thirteen matches make the first page.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(rows(list).contains("4:13 | Piano lesson 1 | Keys Academy"));
        assertPagesTo(list, 13);
        for (int i = 1; i <= 13; i++) {
            assertTrue(titles(list).contains("Piano lesson " + i));
        }
        // Position 12 is the last row, which came with the second page.
        assertTapPlays(list, 12);
    }

    @Test
    public void tappingAResultWithoutOverlayPermissionAsksForIt() {
        SearchTabActivity search = search("guitar solo");
        tapRow(youtubeList(search, 1), 0);

        // The tap still stores the current video before checking permission.
        assertEquals("guitar2", PreferencesUtility.getInstance(search).getCurrentVideo().getId().getVideoId());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(search.getString(R.string.permission_msg)));
        // No player service is started while permission is missing.
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void eachGenreTileOpensItsTopicNewestFirstAPageAtATime() {
        RecyclerView tiles = loaded(discoverTab().findViewById(R.id.recyclerview), 10);
        List<String> labels = rows(tiles);
        // Each tile passes its label as the "text" extra; getNextStartedActivity consumes the
        // intent, so each loop sees its own.
        for (int i = 0; i < labels.size(); i++) {
            tapRow(tiles, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(DiscoverDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(labels.get(i), next.getStringExtra("text"));
        }

        tapRow(tiles, labels.indexOf("Jazz"));
        DiscoverDetailActivity detail = (DiscoverDetailActivity) Host.followNextActivity();
        assertEquals("Jazz", detail.getSupportActionBar().getTitle());
        RecyclerView list = loaded(detail.findViewById(R.id.recyclerview), 10);
        // Newest publishedAt first: days 12 down to 3 fill the first page of ten.
        assertEquals(Arrays.asList("Jazz night 12", "Jazz night 11", "Jazz night 10", "Jazz night 9", "Jazz night 8",
                "Jazz night 7", "Jazz night 6", "Jazz night 5", "Jazz night 4", "Jazz night 3"), titles(list));
        assertPagesTo(list, 12);
        // The second page holds the remaining two, days 2 and 1.
        assertEquals(Arrays.asList("Jazz night 2", "Jazz night 1"), titles(list).subList(10, 12));
        assertTapPlays(list, 11);
    }

    @Test
    public void aVideoRemovedSinceTheGenreSearchOrTheChartIsLeftOutOfEachPage() throws Exception {
        // The stand-in, save that videos.list no longer finds jazz12 (first page) and jazz1 (second)
        // by id.
        String root = System.getProperty(ServiceUrls.PROPERTY_YOUTUBE_ROOT);
        // Port 0 picks a free port, read back below.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            // Answers an empty item list when the videos request's id is exactly jazz12 or jazz1;
            // every other path is fetched from the previous root, whose trailing slash replaces
            // the path's leading one.
            byte[] body = path.matches(".*/videos\\?(.*&)?id=jazz(12|1)(&.*)?") ? "{\"items\":[]}".getBytes()
                    : IOUtils.toByteArray(new URL(root + path.substring(1)));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        // The app reads this property for its YouTube root, so later requests go through the
        // proxy.
        System.setProperty(ServiceUrls.PROPERTY_YOUTUBE_ROOT, "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        try {
            RecyclerView tiles = loaded(discoverTab().findViewById(R.id.recyclerview), 10);
            tapRow(tiles, rows(tiles).indexOf("Jazz"));
            // jazz12 is dropped from the first page, so it holds nine rows and starts at Jazz
            // night 11.
            RecyclerView list = loaded(Host.followNextActivity().findViewById(R.id.recyclerview), 9);
            assertEquals("Jazz night 11", titles(list).get(0));
            assertPagesTo(list, 10);
            // jazz1 is dropped from the second page: 9 + 1 = 10 rows ending at Jazz night 2.
            assertEquals("Jazz night 2", titles(list).get(9));

            discoverTab().findViewById(R.id.relativeLayout).performClick();
            // The DE chart's 14 videos lose jazz12 and jazz1, leaving 12; the first page shows
            // nine.
            RecyclerView chart = loaded(Host.followNextActivity().findViewById(R.id.recyclerview), 9);
            assertPagesTo(chart, 12);
            assertFalse(titles(chart).contains("Jazz night 1"));
        } finally {
            // Zero delay closes the proxy at once, even when an assertion failed.
            proxy.stop(0);
        }
    }

    @Test
    public void theTrendingTileShowsTheCountrysChartsFirstThumbnailAndOpensTheChart() {
        View discover = discoverTab();
        ImageView tile = discover.findViewById(R.id.iv_trending);
        // The thumbnail load is asynchronous, so the test waits for Glide to report one for this
        // view.
        Host.waitUntil("the trending thumbnail", () -> glideLoads.containsKey(tile));
        assertEquals("http://127.0.0.1:9/folk.jpg", glideLoads.get(tile));

        discover.findViewById(R.id.relativeLayout).performClick();
        RecyclerView list = loaded(Host.followNextActivity().findViewById(R.id.recyclerview), 10);
        assertTrue(rows(list).contains("3:30 | Folk song | Dorf"));
        // The 14 DE chart videos arrive as pages of ten and four.
        assertPagesTo(list, 14);
        assertTrue(titles(list).containsAll(Arrays.asList("Jazz night 1", "Rock anthem")));
        // The US-only video is left out of the German chart.
        assertFalse(titles(list).contains("Top hit"));
        assertTapPlays(list, 13);
    }

    @Test
    public void aTrendingThumbnailThatComesAfterTheScreenIsGoneIsNotLoaded() {
        // The chart's answer is held until the screen is gone.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the chart's answer can be delivered after
        // the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ImageView tile = discoverTab().findViewById(R.id.iv_trending);
        controller.pause().stop().destroy();
        // Runs the held work only now, after destroy.
        held.forEach(Runnable::run);
        Host.waitUntil("the chart's answer", () -> true);
        // No Glide load may target the tile once its screen is gone.
        assertFalse(glideLoads.containsKey(tile));
    }

    @Test
    public void aNewSearchDuringAPageLoadPagesOnWithItsOwnResults() {
        SearchTabActivity search = search("piano");
        RecyclerView list = youtubeList(search, 10);
        // Scrolling to the end starts the next piano page before the new query is submitted.
        list.scrollBy(0, 1_000_000); // the next piano page is loading
        searchView(search).setQuery("jazz", true);
        // The list must switch to jazz results even though a piano page was in flight.
        Host.waitUntil("the jazz page", () -> titles(list).contains("Jazz night 1"));
        // Back to the top, so assertPagesTo's scroll triggers jazz's own second page; 12 rows
        // means no piano rows were mixed in.
        list.scrollBy(0, -1_000_000);
        assertPagesTo(list, 12);
    }

    @Test
    public void theTrendingTileNamesTheCountryOfItsChart() {
        // The name comes from the "de" country set in setUp.
        assertEquals("Germany", ((TextView) discoverTab().findViewById(R.id.tv_country)).getText().toString());
    }

    @Test
    public void theSearchTabsShowTheirTitlesTheChosenOneInTheAccentColour() {
        TabLayout tabs = openSearch(main).findViewById(R.id.tabs);
        TextView youtube = (TextView) tabs.getTabAt(0).getCustomView();
        TextView gallery = (TextView) tabs.getTabAt(1).getCustomView();

        // Host.texts reads the tab titles from the custom views.
        assertEquals(Arrays.asList("YouTube", "Gallery"), Host.texts(tabs));
        // The selected tab is coloured, the other gray; selecting Gallery swaps them.
        assertNotEquals(Color.GRAY, youtube.getCurrentTextColor());
        assertEquals(Color.GRAY, gallery.getCurrentTextColor());
        tabs.getTabAt(1).select();
        Host.waitUntil("the Gallery tab", () -> gallery.getCurrentTextColor() != Color.GRAY);
        assertEquals(Color.GRAY, youtube.getCurrentTextColor());
    }

    @Test
    public void aRowsMenuAddsItToAPlaylistOrSharesItsUrl() {
        SearchTabActivity search = search("guitar solo");
        // The overflow button of the single "guitar solo" row.
        View menu = youtubeList(search, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.popup_menu);

        menu.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_song_addto_playlist, 0);
        Host.waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The add-to-playlist action opens a dialog with these two choices.
        assertEquals(Arrays.asList("Add to YouTube playlist", "Create new YouTube playlist"),
                Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        menu.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_song_share, 0);
        // Sharing starts a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared URL is built from the row's video id.
        assertEquals("https://www.youtube.com/watch?v=guitar2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreSome() {
        // With hours, minutes and seconds take two digits: "PT1H2M3S" is "1:02:03".
        assertEquals("1:02:03", DeebUtils.getFormatedDuration("PT1H2M3S"));
        // Days fold into hours: 1 day + 2 hours is 26, so "P1DT2H5S" is "26:00:05".
        assertEquals("26:00:05", DeebUtils.getFormatedDuration("P1DT2H5S"));
        assertEquals("4:13", DeebUtils.getFormatedDuration("PT4M13S"));
        // Without hours, minutes take no padding: "PT12M" is "12:00", "PT45S" is "0:45".
        assertEquals("12:00", DeebUtils.getFormatedDuration("PT12M"));
        assertEquals("0:45", DeebUtils.getFormatedDuration("PT45S"));
        // A non-ISO string and null both give an empty string.
        assertEquals("", DeebUtils.getFormatedDuration("4:13"));
        assertEquals("", DeebUtils.getFormatedDuration(null));
    }
}
