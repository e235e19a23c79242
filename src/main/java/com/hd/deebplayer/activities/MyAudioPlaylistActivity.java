/*
 * Shows the audio playlists in a two-column grid through PlaylistShowAutoAdapter, whose cards open
 * a playlist when tapped. onCreate sets up the toolbar and gives the adapter an empty list.
 * onResume then fills it from PlaylistLoader, so the grid has no rows until the first resume.
 */
package com.hd.deebplayer.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.R;
import com.hd.deebplayer.adapters.PlaylistShowAutoAdapter;
import com.hd.deebplayer.dataloaders.PlaylistLoader;
import com.hd.deebplayer.models.Playlist;

import java.util.ArrayList;

/**
 * "See all" of the audio playlists. The "showAuto" extra puts the automatic playlists first. The
 * list is read again on every resume, so playlists changed elsewhere show when coming back.
 */
public class MyAudioPlaylistActivity extends AppCompatActivity {

    private PlaylistShowAutoAdapter mAdapter;
    private boolean showAuto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_audio_playlist);

        // Read once in onCreate and used by every later onResume load. It is false when the intent
        // has no such extra.
        showAuto = getIntent().getBooleanExtra("showAuto", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.playlists);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Starts empty because rows arrive only in onResume, which always runs after onCreate.
        mAdapter = new PlaylistShowAutoAdapter(this, new ArrayList<Playlist>());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load runs on the main thread on each resume. updateDataSet copies the result, so the
        // adapter does not hold PlaylistLoader's list.
        mAdapter.updateDataSet(PlaylistLoader.getPlaylists(this, showAuto));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
