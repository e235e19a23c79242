package com.hd.deebplayer.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.DeebApp;
import com.hd.deebplayer.R;
import com.hd.deebplayer.adapters.VideoPlaylistAdapter;
import com.hd.deebplayer.dialogs.AddPlaylistDialog;
import com.hd.deebplayer.dialogs.CreatePlaylistDialog;
import com.hd.deebplayer.entities.VideoPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * "See all" of the stored video playlists, with a button that creates an empty one. The list is
 * read off the main thread on every resume and after CreatePlaylistDialog reports a new playlist
 * through updatePlaylists.
 */
public class MyYoutubeVideoPlaylistActivity extends AppCompatActivity {

    private VideoPlaylistAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_youtube_playlist);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.playlists_video_playlists);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list object and refills it in updateDataSet, so the rows handed
        // to it later are always a different list.
        mAdapter = new VideoPlaylistAdapter(this, new ArrayList<VideoPlaylist>());
        recyclerView.setAdapter(mAdapter);

        Button createPlaylist = findViewById(R.id.btn_create_playlist);
        createPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video mode with no video in the bundle: the dialog creates an empty playlist
                // and then calls updatePlaylists on this activity.
                Bundle bundle = new Bundle();
                bundle.putBoolean(AddPlaylistDialog.EXTRA_KEY_IS_SONG, false);
                CreatePlaylistDialog.newInstance(bundle, null).show(getSupportFragmentManager(), "CREATE_YOUTUBE_PLAYLIST");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPlaylists();
    }

    /**
     * Called by CreatePlaylistDialog once a playlist is created from this screen.
     */
    public void updatePlaylists(long playlistId) {
        loadPlaylists();
    }

    private void loadPlaylists() {
        new AsyncTask<Void, Void, List<VideoPlaylist>>() {
            @Override
            protected List<VideoPlaylist> doInBackground(Void... voids) {
                return DeebApp.getInstance().getDB().videoPlaylistDao().getAll();
            }

            @Override
            protected void onPostExecute(List<VideoPlaylist> videoPlaylists) {
                super.onPostExecute(videoPlaylists);
                if (!isFinishing() && !isDestroyed() && videoPlaylists != null) {
                    mAdapter.updateDataSet(videoPlaylists);
                }
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
