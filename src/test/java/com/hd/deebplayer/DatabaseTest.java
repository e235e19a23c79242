/*
 * Checks three DAOs reached through DeebApp's database: video playlists, the videos stored under a
 * playlist, and favourite videos. Each test expects the database to start empty. It builds rows
 * with small factory helpers and reads them back through the DAO queries, including the counts
 * that delete and count queries return for present, removed and unknown keys. Every DAO call goes
 * through off, which blocks the test thread until a worker thread has run it.
 */
package com.hd.deebplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import com.hd.deebplayer.database.AppDatabase;
import com.hd.deebplayer.entities.FavoriteVideo;
import com.hd.deebplayer.entities.PlaylistVideo;
import com.hd.deebplayer.entities.VideoPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's database through DeebApp and its DAOs. Room refuses queries on the main looper's
 * thread, which is the test thread under Robolectric, so each call runs on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Runs one call on a fresh single-thread executor and waits for it. The ExecutionException
     * from get is unwrapped, so a test can catch the DAO's own exception, such as
     * SQLiteConstraintException.
     */
    static <T> T off(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        } finally {
            // Shutting down lets the worker thread end once its one call is done, so idle threads
            // do not pile up across calls.
            worker.shutdown();
        }
    }

    private static AppDatabase db() {
        return DeebApp.getInstance().getDB();
    }

    private static VideoPlaylist playlist(long id, String name) {
        VideoPlaylist playlist = new VideoPlaylist();
        // An id of 0 lets the database pick the row id, as the first test asserts.
        playlist.id = id;
        playlist.setName(name);
        // A count of -1 is stored so the read-back can show it came back unchanged rather than as
        // the int default 0.
        playlist.setSongCount(-1);
        return playlist;
    }

    private static List<String> names(List<VideoPlaylist> playlists) {
        List<String> names = new ArrayList<>();
        for (VideoPlaylist playlist : playlists) {
            names.add(playlist.name);
        }
        return names;
    }

    @Test
    public void videoPlaylistsAreStoredListedFoundAndDeletedById() throws Exception {
        long chill = off(() -> db().videoPlaylistDao().insert(playlist(0, "Chill")));
        long rock = off(() -> db().videoPlaylistDao().insert(playlist(0, "Rock")));
        assertTrue(chill > 0);
        assertNotEquals("an id of 0 gets a fresh row id", chill, rock);
        // Expected in insertion order.
        assertEquals(List.of("Chill", "Rock"), names(off(() -> db().videoPlaylistDao().getAll())));

        try {
            // Reusing Chill's id must fail on the primary key; off rethrows the constraint error
            // itself, so the catch below matches it.
            off(() -> db().videoPlaylistDao().insert(playlist(chill, "Clash")));
            fail("a clashing id was stored");
        } catch (SQLiteConstraintException expected) {
        }
        // Unknown ids such as 999 are skipped, not returned as nulls. The DAO takes int ids, hence
        // the casts from the long row ids.
        assertEquals(List.of("Rock"), names(off(() -> db().videoPlaylistDao().loadAllByIds(new int[]{(int) rock, 999}))));
        assertEquals(List.of("Chill", "Rock"), names(off(() -> db().videoPlaylistDao().loadAllByIds(new int[]{(int) chill, (int) rock}))));
        assertTrue(off(() -> db().videoPlaylistDao().loadAllByIds(new int[0])).isEmpty());
        assertEquals("Chill", off(() -> db().videoPlaylistDao().findById((int) chill)).name);
        assertEquals(-1, off(() -> db().videoPlaylistDao().findById((int) chill)).songCount);
        assertNull(off(() -> db().videoPlaylistDao().findById(999)));

        // The return value is the number of rows removed: 1 the first time, 0 once the row is
        // gone.
        assertEquals(1, (int) off(() -> db().videoPlaylistDao().deletePlaylistById(chill)));
        assertEquals(0, (int) off(() -> db().videoPlaylistDao().deletePlaylistById(chill)));
        assertNull(off(() -> db().videoPlaylistDao().findById((int) chill)));
        off(() -> {
            // Deleting by entity matches on the primary key only, so a playlist holding just
            // Rock's id and no name removes Rock.
            db().videoPlaylistDao().delete(playlist(rock, null));
            return null;
        });
        assertTrue(off(() -> db().videoPlaylistDao().getAll()).isEmpty());
    }

    private static PlaylistVideo video(String videoId, long playlistId) {
        PlaylistVideo video = new PlaylistVideo();
        video.setVideoId(videoId);
        video.setVideoTitle("Title " + videoId);
        video.setVideoChannelName("Channel");
        // Each field gets a value built from the id, so the read-back can tell which field
        // round-tripped and which came back empty.
        video.setVideoThumbnailUrl("http://127.0.0.1/" + videoId + ".jpg");
        video.setVideoUrl("https://youtu.be/" + videoId);
        video.setVideoType("youtube");
        video.setPlaylistId(playlistId);
        return video;
    }

    @Test
    public void videosAddedToAPlaylistAreStoredUnderItAndCounted() throws Exception {
        long mine = off(() -> db().videoPlaylistDao().insert(playlist(0, "Mine")));
        long other = off(() -> db().videoPlaylistDao().insert(playlist(0, "Other")));
        off(() -> db().playlistVideoDao().insert(video("aaa", mine)));
        off(() -> db().playlistVideoDao().insert(video("bbb", mine)));
        // The video under the other playlist checks that the lookup and the count filter by
        // playlist id.
        off(() -> db().playlistVideoDao().insert(video("ccc", other)));

        List<PlaylistVideo> videos = off(() -> db().playlistVideoDao().findByPlaylistId(mine));
        assertEquals(2, videos.size());
        // aaa is expected first, in insertion order.
        PlaylistVideo first = videos.get(0);
        assertEquals(List.of("aaa", "Title aaa", "Channel", "http://127.0.0.1/aaa.jpg", "https://youtu.be/aaa", "youtube"),
                List.of(first.videoId, first.videoTitle, first.videoChannelName, first.videoThumbnailUrl, first.videoUrl, first.videoType));
        assertEquals(mine, first.playlistId);
        assertEquals(2L, (long) off(() -> db().playlistVideoDao().countByPlaylistId(mine)));
        assertEquals(1L, (long) off(() -> db().playlistVideoDao().countByPlaylistId(other)));
        // An unknown playlist id counts 0 rather than failing.
        assertEquals(0L, (long) off(() -> db().playlistVideoDao().countByPlaylistId(999)));
    }

    @Test
    public void aFavouriteIsStoredFoundByItsVideoIdAndDeletedByIt() throws Exception {
        FavoriteVideo dated = new FavoriteVideo();
        dated.setVideoId("fav1");
        // The title is stored with its HTML entity, and the assertion below expects it back
        // unchanged.
        dated.setTitle("Rock &amp; Roll");
        // A fixed instant checks that a Date round-trips to the millisecond.
        dated.setPublishedAt(new Date(1_700_000_000_000L));
        dated.setWidth(480L);
        // Only the video id is set here, so the date and sizes stay null.
        FavoriteVideo undated = new FavoriteVideo();
        undated.setVideoId("fav2");
        off(() -> db().favoriteVideoDao().insert(dated));
        off(() -> db().favoriteVideoDao().insert(undated));

        FavoriteVideo found = off(() -> db().favoriteVideoDao().findByVideoId("fav1"));
        assertEquals("Rock &amp; Roll", found.getTitle());
        assertEquals(new Date(1_700_000_000_000L), found.getPublishedAt());
        assertEquals(Long.valueOf(480), found.getWidth());
        // Height was never set on dated.
        assertNull("a missing size stays null", found.getHeight());
        assertNull("a missing date stays null", off(() -> db().favoriteVideoDao().findByVideoId("fav2")).getPublishedAt());

        assertEquals(1, (int) off(() -> db().favoriteVideoDao().deleteByVideoId("fav1")));
        assertNull(off(() -> db().favoriteVideoDao().findByVideoId("fav1")));
        assertEquals(0, (int) off(() -> db().favoriteVideoDao().deleteByVideoId("fav1")));
        // Only undated remains after fav1 is deleted.
        assertEquals(1, off(() -> db().favoriteVideoDao().getAll()).size());
    }
}
