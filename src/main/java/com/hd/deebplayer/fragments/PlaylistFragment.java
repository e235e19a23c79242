/*
 * Shows three lists on one screen: video playlists from the app database, the default playlists
 * from PlaylistLoader in a horizontal strip, and favorite videos in a second horizontal strip.
 * onCreate reads preferences and registers with EventBus. onCreateView loads the first data
 * synchronously and builds the lists. onResume, a matching activity result and favorite-video
 * events all call reloadPlaylists, which queries the database on a background AsyncTask and
 * rebuilds adapters on the main thread. The list fields are shared state: background callbacks
 * replace them, and initRecyclerView turns them into new adapters.
 */
package com.hd.deebplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.ATE;
import com.hd.deebplayer.DeebApp;
import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.MyAudioPlaylistActivity;
import com.hd.deebplayer.activities.MyYoutubeVideoPlaylistActivity;
import com.hd.deebplayer.adapters.FavoritePlaylistAdapter;
import com.hd.deebplayer.adapters.PlaylistShowAutoAdapter;
import com.hd.deebplayer.adapters.VideoPlaylistAdapter;
import com.hd.deebplayer.bus.FavoriteVideoUpdateEvent;
import com.hd.deebplayer.database.AppDatabase;
import com.hd.deebplayer.dataloaders.PlaylistLoader;
import com.hd.deebplayer.dialogs.CreatePlaylistDialog;
import com.hd.deebplayer.entities.FavoriteVideo;
import com.hd.deebplayer.entities.VideoPlaylist;
import com.hd.deebplayer.models.Playlist;
import com.hd.deebplayer.subfragments.PlaylistPagerFragment;
import com.hd.deebplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Needs a host Activity: most calls use mActivity as their Context, and the non-tab mode casts it
 * to AppCompatActivity.
 */
public class PlaylistFragment extends Fragment {
    /**
     * The first holds video playlists, the second default playlists, and the third favorite
     * videos.
     */
    private RecyclerView videoRecyclerView, horizontalRecyclerview, favRecyclerview;

    private GridLayoutManager layoutManager;
    private LinearLayoutManager horizontalLayoutManager;
    private LinearLayoutManager favLayoutManager;

    /**
     * Set only in onAttach, and only when the context is an Activity; onAttach runs before
     * onCreate, so preferences and loaders can use it.
     */
    private Activity mActivity;

    private PlaylistShowAutoAdapter mPlaylistShowAutoAdapter;
    private VideoPlaylistAdapter mVideoAdapter;
    private PreferencesUtility mPreferences;

    /**
     * mFromTab comes from the arguments; isGrid and showAuto are reset to false on every onCreate,
     * and showAuto is passed to each PlaylistLoader call.
     */
    private boolean mFromTab;
    private boolean isGrid, showAuto;

    private RecyclerView.ItemDecoration itemDecoration, itemDecorationFav;

    private FragmentStatePagerAdapter adapter;

    /**
     * Reload tasks replace these lists wholesale rather than mutating them, except
     * getPlaylistWithVideos, which refills videoPlaylists in place.
     */
    private List<VideoPlaylist> videoPlaylists = new ArrayList<>();
    private List<Playlist> playlists = new ArrayList<>(), autoPlaylist = new ArrayList<>();
    private List<FavoriteVideo> favPlaylist = new ArrayList<>();

    /**
     * Number of audio playlists, recomputed on every reload; the pager adapter reads it as its
     * page count.
     */
    private int playlistcount;
    private GridLayoutManager videoLayoutManager;
    private FavoritePlaylistAdapter mFavoritePlaylistAdapter;


    public PlaylistFragment() {

    }

    /**
     * onCreateView reads "fromTab" from getArguments(), so the fragment has to be built here; with
     * the empty constructor the bundle is null.
     */
    public static Fragment newInstance(boolean fromTab) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromTab", fromTab);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the subscriber is removed once per
        // instance.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = PreferencesUtility.getInstance(mActivity);

        isGrid = false;
        showAuto = false;

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        // Uses showAuto as reset in onCreate, so this prefetch always runs with false.
        PlaylistLoader.preFetchYoutubePlayList(mActivity, showAuto);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        videoRecyclerView = rootView.findViewById(R.id.video_recyclerview);
        horizontalRecyclerview = rootView.findViewById(R.id.horizontal_recyclerview);
        favRecyclerview = rootView.findViewById(R.id.fav_recyclerview);


        Bundle bundle = getArguments();
        mFromTab = bundle.getBoolean("fromTab");

        // Inside a tab the toolbar is hidden; standalone, it becomes the action bar with the menu
        // icon as its home indicator.
        if (mFromTab) {
            toolbar.setVisibility(View.GONE);
        } else {
            ((AppCompatActivity) mActivity).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) mActivity).getSupportActionBar();
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.playlists);
        }

        //init recycler view
        playlists = PlaylistLoader.getPlaylists(mActivity, showAuto);
        // favPlaylist is still empty at this point; favorites first appear when the onResume
        // reload finishes.
        videoPlaylists = PlaylistLoader.getYoutubePlayLists(mActivity, showAuto);
        autoPlaylist = PlaylistLoader.getDefaultPlaylist(mActivity);
        playlistcount = playlists.size();
        initRecyclerView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the fragment resumes, including the first display, so the synchronous
        // load in onCreateView is soon replaced by database data.
        reloadPlaylists();
    }

    /**
     * Hides and detaches the three lists, then defines a pager with one PlaylistPagerFragment per
     * audio playlist; getCount reads playlistcount when asked, not when the adapter is built.
     */
    private void initPager() {
        videoRecyclerView.setVisibility(View.GONE);
        videoRecyclerView.setAdapter(null);
        horizontalRecyclerview.setVisibility(View.GONE);
        horizontalRecyclerview.setAdapter(null);
        favRecyclerview.setVisibility(View.GONE);
        favRecyclerview.setAdapter(null);

        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return playlistcount;
            }

            @Override
            public Fragment getItem(int position) {
                return PlaylistPagerFragment.newInstance(position);
            }
        };
    }

    /**
     * Each call builds fresh layout managers and fresh adapters from the current list fields, so
     * adapter state is not carried over between calls.
     */
    private void initRecyclerView() {

        videoRecyclerView.setVisibility(View.VISIBLE);
        horizontalRecyclerview.setVisibility(View.VISIBLE);
        favRecyclerview.setVisibility(View.VISIBLE);

        setLayoutManager();

        mVideoAdapter = new VideoPlaylistAdapter(mActivity, videoPlaylists);
        mPlaylistShowAutoAdapter = new PlaylistShowAutoAdapter(mActivity, autoPlaylist);
        mFavoritePlaylistAdapter = new FavoritePlaylistAdapter(mActivity, favPlaylist);

        videoRecyclerView.setAdapter(mVideoAdapter);
        horizontalRecyclerview.setAdapter(mPlaylistShowAutoAdapter);
        favRecyclerview.setAdapter(mFavoritePlaylistAdapter);

        // setItemDecoration reads resources through mActivity, so it is skipped when no Activity
        // is attached.
        if (mActivity != null) {
            setItemDecoration();
        }

    }

    /**
     * Grid mode uses 2 columns and list mode 1 for the video list. Only the list branch creates
     * horizontalLayoutManager, so grid mode reuses the one from the last list-mode call; isGrid
     * starts false, so the first call takes the list branch.
     */
    private void setLayoutManager() {

        if (isGrid) { // grid view

            layoutManager = new GridLayoutManager(mActivity, 2);
            videoLayoutManager = new GridLayoutManager(mActivity, 2);

        } else { //list view

            layoutManager = new GridLayoutManager(mActivity, 1);
            videoLayoutManager = new GridLayoutManager(mActivity, 1);
            horizontalLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        }

        // The favorites strip is horizontal in both modes.
        favLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);

        videoRecyclerView.setLayoutManager(videoLayoutManager);
        horizontalRecyclerview.setLayoutManager(horizontalLayoutManager);
        favRecyclerview.setLayoutManager(favLayoutManager);
    }

    private void setItemDecoration() {

        // Removing the previous decorations first keeps repeated calls from stacking extra spacing
        // on the same list.
        horizontalRecyclerview.removeItemDecoration(itemDecoration);
        favRecyclerview.removeItemDecoration(itemDecorationFav);

        // Both strips get the same card spacing, read from the dimension resource in pixels.
        int spacing = mActivity.getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        itemDecoration = new SpacesItemDecoration(spacing);
        itemDecorationFav = new SpacesItemDecoration(spacing);

        horizontalRecyclerview.addItemDecoration(itemDecoration);
        favRecyclerview.addItemDecoration(itemDecorationFav);
    }

    /**
     * count is the span count to apply, 2 for grid and 1 for list. The video and default lists are
     * reloaded at once, while favorites are fetched in the background; span counts and decorations
     * are applied only after that fetch returns.
     */
    private void updateLayoutManager(int count) {

        videoRecyclerView.removeItemDecoration(itemDecoration);
        mVideoAdapter = new VideoPlaylistAdapter(mActivity, PlaylistLoader.getYoutubePlayLists(mActivity, showAuto));
        videoRecyclerView.setAdapter(mVideoAdapter);

        horizontalRecyclerview.removeItemDecoration(itemDecoration);
        mPlaylistShowAutoAdapter = new PlaylistShowAutoAdapter(mActivity, PlaylistLoader.getDefaultPlaylist(mActivity));
        horizontalRecyclerview.setAdapter(mPlaylistShowAutoAdapter);

        favRecyclerview.removeItemDecoration(itemDecorationFav);
        // The database handle is taken in onPreExecute on the main thread, the query runs in
        // doInBackground, and the adapter is set in onPostExecute back on the main thread.
        new AsyncTask<Void, Void, List<FavoriteVideo>>() {
            AppDatabase mDB;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mDB = DeebApp.getInstance().getDB();
            }

            @Override
            protected List<FavoriteVideo> doInBackground(Void... voids) {
                return mDB.favoriteVideoDao().getAll();
            }

            @Override
            protected void onPostExecute(List<FavoriteVideo> favoriteVideos) {
                super.onPostExecute(favoriteVideos);

                mFavoritePlaylistAdapter = new FavoritePlaylistAdapter(mActivity, favoriteVideos);
                favRecyclerview.setAdapter(mFavoritePlaylistAdapter);

                // For example, after "show as grid" count is 2: both grid managers are set to 2
                // columns and relaid out.
                layoutManager.setSpanCount(count);
                layoutManager.requestLayout();

                videoLayoutManager.setSpanCount(count);
                videoLayoutManager.requestLayout();

                // Re-adds the strip decorations once, after the removals earlier in this method.
                setItemDecoration();
            }

        }.execute();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Theme follows the "dark_theme" preference, which defaults to dark when it has never been
        // set.
        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("dark_theme", true)) {
            ATE.apply(this, "dark_theme");
        } else {
            ATE.apply(this, "light_theme");
        }
        // Fills videoPlaylists in the background; its result clears and refills the existing list
        // object rather than replacing it.
        getPlaylistWithVideos();

        Button seeAllAudioPlaylist = view.findViewById(R.id.btnSeeAllPlaylist);
        seeAllAudioPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(mActivity, MyAudioPlaylistActivity.class);
                // The audio playlist screen is always opened with auto playlists shown, whatever
                // this fragment's showAuto is.
                in.putExtra("showAuto", true);
                startActivity(in);

            }
        });

        Button seeAllVideoPlaylist = view.findViewById(R.id.btnSeeAllVideoPlaylist);
        seeAllVideoPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(mActivity, MyYoutubeVideoPlaylistActivity.class);
                startActivity(in);
            }
        });
    }

    private void getPlaylistWithVideos() {
        new AsyncTask<Void, Void, List<VideoPlaylist>>() {

            @Override
            protected List<VideoPlaylist> doInBackground(Void... voids) {
                AppDatabase db = DeebApp.getInstance().getDB();
                return db.videoPlaylistDao().getAll();
            }

            @Override
            protected void onPostExecute(List<VideoPlaylist> playlists) {
                videoPlaylists.clear();
                videoPlaylists.addAll(playlists);
                super.onPostExecute(playlists);
            }
        }.execute();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_playlist, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Sets the toggle title from the current showAuto state; invalidateOptionsMenu in the
        // toggle handler reruns this.
        if (showAuto)
            menu.findItem(R.id.action_view_auto_playlists).setTitle("Hide auto playlists");
        else
            menu.findItem(R.id.action_view_auto_playlists).setTitle("Show auto playlists");

        // All three items are hidden after their titles are set.
        menu.findItem(R.id.action_view_auto_playlists).setVisible(false);
        menu.findItem(R.id.action_new_playlist).setVisible(false);
        menu.findItem(R.id.menu_show_as).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_playlist:
                CreatePlaylistDialog.newInstance().show(getChildFragmentManager(), "CREATE_PLAYLIST");
                return true;

            // Flips showAuto and saves it, reloads with the new flag, and asks the menu to refresh
            // its title.
            case R.id.action_view_auto_playlists: {
                if (showAuto) {
                    showAuto = false;
                    mPreferences.setToggleShowAutoPlaylist(false);
                } else {
                    showAuto = true;
                    mPreferences.setToggleShowAutoPlaylist(true);
                }
                reloadPlaylists();
                mActivity.invalidateOptionsMenu();
                // Unlike the other cases, this one falls through to the superclass result instead
                // of returning true.
                break;
            }

            // The preference is stored first; initRecyclerView rebuilds the lists in grid mode,
            // then updateLayoutManager reloads the data and applies 2 columns.
            case R.id.menu_show_as_grid: {
                mPreferences.setPlaylistView(2);
                isGrid = true;
                initRecyclerView();
                updateLayoutManager(2);
                return true;
            }

            case R.id.menu_show_as_list: {
                mPreferences.setPlaylistView(1);
                isGrid = false;
                initRecyclerView();
                updateLayoutManager(1);
                return true;
            }


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts two independent background tasks, one for favorites and one for video playlists;
     * their results may arrive in either order. Unlike reloadPlaylists, existing adapters are
     * updated through updateDataSet instead of being rebuilt.
     */
    public void updatePlaylists(long playlistId) {
        new AsyncTask<Void, Void, List<FavoriteVideo>>() {
            AppDatabase mDB;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mDB = DeebApp.getInstance().getDB();
            }

            @Override
            protected List<FavoriteVideo> doInBackground(Void... voids) {

                return mDB.favoriteVideoDao().getAll();
            }

            @Override
            protected void onPostExecute(List<FavoriteVideo> favoriteVideos) {
                super.onPostExecute(favoriteVideos);
                // Depends on initRecyclerView having already created mFavoritePlaylistAdapter.
                favPlaylist = favoriteVideos;
                mFavoritePlaylistAdapter.updateDataSet(favPlaylist);
            }
        }.execute();

        new AsyncTask<Void, Void, List<VideoPlaylist>>() {
            @Override
            protected List<VideoPlaylist> doInBackground(Void... voids) {
                AppDatabase mDB = DeebApp.getInstance().getDB();
                return mDB.videoPlaylistDao().getAll();
            }

            @Override
            protected void onPostExecute(List<VideoPlaylist> videoPlaylists) {
                // Audio and default playlists are loaded here on the main thread, after the
                // database query; only the video list comes from the background step.
                playlists = PlaylistLoader.getPlaylists(mActivity, showAuto);
                PlaylistFragment.this.videoPlaylists = videoPlaylists;
                autoPlaylist = PlaylistLoader.getDefaultPlaylist(mActivity);
                playlistcount = playlists.size();

                mVideoAdapter.updateDataSet(PlaylistFragment.this.videoPlaylists);
                mPlaylistShowAutoAdapter.updateDataSet(autoPlaylist);
                super.onPostExecute(videoPlaylists);
            }
        }.execute();
    }

    /**
     * The background step reads favorites into favPlaylist and returns the video playlists;
     * onPostExecute loads the remaining lists and rebuilds all three lists from the fields.
     */
    public void reloadPlaylists() {
             new AsyncTask<Void, Void, List<VideoPlaylist>>() {
            @Override
            protected List<VideoPlaylist> doInBackground(Void... voids) {
            AppDatabase mDB = DeebApp.getInstance().getDB();

            favPlaylist = mDB.favoriteVideoDao().getAll();

            return mDB.videoPlaylistDao().getAll();

            }

            @Override
            protected void onPostExecute(List<VideoPlaylist> videoPlaylists) {
            playlists = PlaylistLoader.getPlaylists(mActivity, showAuto);
            PlaylistFragment.this.videoPlaylists = videoPlaylists;
            autoPlaylist = PlaylistLoader.getDefaultPlaylist(mActivity);
            playlistcount = playlists.size();

            // Rebuilds layout managers too, so the lists follow the current isGrid after every
            // reload.
            initRecyclerView();
            super.onPostExecute(videoPlaylists);
            }
            }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 with RESULT_OK triggers a reload; any other result is ignored.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            reloadPlaylists();
        }
    }

    /**
     * Delivered on the main thread, so the reload task is started from there; "ADD" and "DELETE"
     * both reload, and any other event string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteVideoUpdateEvent(FavoriteVideoUpdateEvent event) {
        switch (event.getEvent()) {
            case "ADD": {
                reloadPlaylists();
                break;
            }
            case "DELETE": {
                reloadPlaylists();
                break;
            }
        }
    }

    /**
     * Puts the same padding on all four sides of every item, so neighbours end up twice the space
     * apart. For example, space 8 gives a 16 px gap between two cards and 8 px at the outer edges.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixel value taken from the spacing dimension resource in setItemDecoration.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }
}
