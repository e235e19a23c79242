package com.hd.deebplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hd.deebplayer.R;
import com.hd.deebplayer.fragments.DiscoverFragment;
import com.hd.deebplayer.fragments.PlaylistFragment;
import com.hd.deebplayer.fragments.SongsFragment;
import com.hd.deebplayer.whatsappvideo.ShowVideo;
import com.hd.deebplayer.whatsappvideo.VideosDownload;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * The main screen: a toolbar and tabs over a ViewPager with the Videos, Songs, Playlists and
 * Discover screens. Splash, MediaObserverService's notifications and SearchTabActivity open it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tab positions, in the order the pager adapter hands out its fragments.
     */
    private static final int VIDEOS_TAB = 0;
    private static final int SONGS_TAB = 1;
    private static final int PLAYLISTS_TAB = 2;
    private static final int DISCOVER_TAB = 3;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }

        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // Keeps all four tabs alive, so switching tabs does not reload their lists.
        mViewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // A recreated screen (for example after rotation) keeps its tab, and must not cancel or
        // open anything a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Applies the extras the callers send: "forSongTab" picks the tab (Videos when false or
     * absent), "fromNotification" with "notificationId" removes the tapped notification, and
     * "action" ACTION_VIEW with "path" plays that file in Main2player.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean forSongTab = intent.getBooleanExtra("forSongTab", false);
        mViewPager.setCurrentItem(forSongTab ? SONGS_TAB : VIDEOS_TAB, false);

        if (intent.getBooleanExtra("fromNotification", false) && intent.hasExtra("notificationId")) {
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notificationId", 0));
        }

        String path = intent.getStringExtra("path");
        if (Intent.ACTION_VIEW.equals(intent.getStringExtra("action")) && path != null) {
            playVideo(path);
        }
    }

    /**
     * Opens the file in Main2player the way the Videos tab does. Main2player plays the position
     * in its own video list, so the index is looked up in that same list; a file that list lacks
     * opens nothing.
     */
    private void playVideo(String path) {
        int index = indexInVideoList(this, path);
        if (index < 0) {
            return;
        }
        Intent i = new Intent(this, Main2player.class);
        i.putExtra("intVariableName", index);
        i.putExtra("videoName", FilenameUtils.removeExtension(new File(path).getName()));
        i.putExtra("fromService", false);
        startActivity(i);
    }

    /**
     * Index of the path in the video list as Main2player builds it (all videos, DATE_TAKEN
     * descending), or -1 when the file is not in the media store.
     */
    public static int indexInVideoList(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return -1;
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            while (cursor.moveToNext()) {
                if (path.equals(cursor.getString(column))) {
                    return cursor.getPosition();
                }
            }
        } finally {
            cursor.close();
        }
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchTabActivity.class));
            return true;
        } else if (id == R.id.action_power_saver) {
            startActivity(new Intent(this, PowerSaverActivity.class));
            return true;
        } else if (id == R.id.action_downloads) {
            startActivity(new Intent(this, ShowVideo.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands out the four top screens. Only the shown fragment is resumed.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case SONGS_TAB:
                    return new SongsFragment();
                case PLAYLISTS_TAB:
                    return PlaylistFragment.newInstance(true);
                case DISCOVER_TAB:
                    return new DiscoverFragment();
                case VIDEOS_TAB:
                default:
                    return new VideosDownload();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case SONGS_TAB:
                    return getString(R.string.main_tab_songs);
                case PLAYLISTS_TAB:
                    return getString(R.string.main_tab_playlists);
                case DISCOVER_TAB:
                    return getString(R.string.main_tab_discover);
                case VIDEOS_TAB:
                default:
                    return getString(R.string.main_tab_videos);
            }
        }
    }
}
