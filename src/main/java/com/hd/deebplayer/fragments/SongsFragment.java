package com.hd.deebplayer.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hd.deebplayer.R;
import com.hd.deebplayer.adapters.SongsListAdapter;
import com.hd.deebplayer.bus.MetaChangedEvent;
import com.hd.deebplayer.dataloaders.SongLoader;
import com.hd.deebplayer.models.Song;
import com.hd.deebplayer.widgets.BaseRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The Songs tab of MainActivity: every song of the device, through SongsListAdapter. The list is
 * read again each time the tab resumes, so songs added or deleted meanwhile show up and the row
 * of the song MusicPlayer is playing is redrawn; while the list exists, a song that MusicService
 * starts moves the playing mark at once.
 */
public class SongsFragment extends Fragment {

    private BaseRecyclerView recyclerView;
    private SongsListAdapter mAdapter;
    private LoadSongs mLoadTask;

    public SongsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_songs, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(getActivity(), rootView.findViewById(R.id.list_empty),
                getString(R.string.songs_tab_empty));
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Moves the playing mark to the song MusicService has started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMetaChangedEvent(MetaChangedEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyMetaChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
        }
        mLoadTask = new LoadSongs(getActivity().getApplicationContext());
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
            mLoadTask = null;
        }
        EventBus.getDefault().unregister(this);
        recyclerView = null;
        mAdapter = null;
        super.onDestroyView();
    }

    /**
     * Reads the songs off the main thread and hands them to the adapter, which is made on the
     * first load and refreshed (notifyDataSetChanged through updateDataSet) on later ones.
     */
    private class LoadSongs extends AsyncTask<Void, Void, List<Song>> {

        private final Context context;

        LoadSongs(Context context) {
            this.context = context;
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return SongLoader.getAllSongs(context);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            if (recyclerView == null || getActivity() == null) {
                return;
            }
            if (mAdapter == null) {
                mAdapter = new SongsListAdapter((AppCompatActivity) getActivity(), songs, false, false);
                recyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.updateDataSet(songs);
            }
        }
    }
}
