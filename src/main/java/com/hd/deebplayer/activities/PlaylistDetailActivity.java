/*
 * Shows one playlist and picks its mode from the launching intent. If EXTRA_AUDIO_PLAYLIST_ID is
 * present, the songs are read at once and handed to SongsListAdapter. Otherwise EXTRA_PLAYLIST_ID
 * names a stored video playlist, whose rows a background task loads into the inner
 * PlaylistVideoAdapter. Tapping a video row goes through playVideo, which saves the row as the
 * current video before it opens the player. mVideoAdapter exists only in video mode, and only the
 * video load touches it.
 */
package com.hd.deebplayer.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.hd.deebplayer.DeebApp;
import com.hd.deebplayer.R;
import com.hd.deebplayer.adapters.SongsListAdapter;
import com.hd.deebplayer.dataloaders.PlaylistLoader;
import com.hd.deebplayer.entities.PlaylistVideo;
import com.hd.deebplayer.models.Song;
import com.hd.deebplayer.utils.NavigationUtils;
import com.hd.deebplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one playlist under a toolbar titled with its name. It has two modes: a stored video
 * playlist (EXTRA_PLAYLIST_ID, from NavigationUtils.navigateToVideoPlaylistDetail), whose videos
 * play in the floating YouTube player when tapped, and an audio playlist (EXTRA_AUDIO_PLAYLIST_ID,
 * from PlaylistShowAutoAdapter), whose songs are listed through SongsListAdapter.
 */
public class PlaylistDetailActivity extends AppCompatActivity {

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_IMAGE_URL = "imageUrl";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FOREGROUND_COLOR = "foregroundColor";
    /**
     * Id of a stored video playlist. It is read only when EXTRA_AUDIO_PLAYLIST_ID is absent.
     */
    public static final String EXTRA_PLAYLIST_ID = "playlistId";
    /**
     * Its presence alone, not its value, selects audio mode in onCreate.
     */
    public static final String EXTRA_AUDIO_PLAYLIST_ID = "audioPlaylistId";

    private RecyclerView mRecyclerView;
    /**
     * Stays null in audio mode. In video mode it is created before loadVideos starts, so
     * onPostExecute always finds it.
     */
    private PlaylistVideoAdapter mVideoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The mode is decided by hasExtra, so an audio id of any value, including a negative
        // automatic one, selects audio mode.
        if (getIntent().hasExtra(EXTRA_AUDIO_PLAYLIST_ID)) {
            showAudioPlaylist(getIntent().getLongExtra(EXTRA_AUDIO_PLAYLIST_ID, -1));
        } else {
            mVideoAdapter = new PlaylistVideoAdapter();
            mRecyclerView.setAdapter(mVideoAdapter);
            // With no EXTRA_PLAYLIST_ID the id defaults to -1, and the query still runs with that
            // id.
            loadVideos(getIntent().getLongExtra(EXTRA_PLAYLIST_ID, -1));
        }
    }

    /**
     * Audio mode. Automatic playlists (negative ids) are computed, not stored, so only stored
     * playlists get the playlist rows with "remove from playlist".
     */
    private void showAudioPlaylist(long playlistId) {
        // The loader's result is copied into a new list, and the adapter keeps that copy.
        List<Song> songs = new ArrayList<>(PlaylistLoader.getSongsInPlaylist(this, playlistId));
        // The third argument is true only for stored playlists: an id of 5 gives true and a
        // negative id gives false.
        SongsListAdapter adapter = new SongsListAdapter(this, songs, playlistId >= 0, false);
        adapter.setPlaylistId(playlistId);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Video mode. Room refuses main-thread queries, so the playlist's rows are read in the
     * background and handed to the adapter on the main thread.
     */
    private void loadVideos(final long playlistId) {
        new AsyncTask<Void, Void, List<PlaylistVideo>>() {
            @Override
            protected List<PlaylistVideo> doInBackground(Void... voids) {
                // Runs on the AsyncTask worker thread. playlistId is final so that the anonymous
                // task can capture it.
                return DeebApp.getInstance().getDB().playlistVideoDao().findByPlaylistId(playlistId);
            }

            @Override
            protected void onPostExecute(List<PlaylistVideo> playlistVideos) {
                super.onPostExecute(playlistVideos);
                // Drops the result if the activity is already finishing, for example when the user
                // left before the query returned, or if the query gave null.
                if (!isFinishing() && playlistVideos != null) {
                    mVideoAdapter.updateDataSet(playlistVideos);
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

    /**
     * Saves the row as the current video, in the form the search results are saved in, so the
     * floating player titles itself from it and can store it as a favourite; then plays it.
     */
    private void playVideo(PlaylistVideo playlistVideo) {
        SearchResult searchResult = new SearchResult();
        // Only the id and the high thumbnail are set here. The other thumbnail sizes and the
        // snippet fields not named stay unset.
        searchResult.setId(new ResourceId().setKind("youtube#video").setVideoId(playlistVideo.videoId));
        searchResult.setSnippet(new SearchResultSnippet()
                .setTitle(playlistVideo.videoTitle)
                .setChannelTitle(playlistVideo.videoChannelName)
                .setThumbnails(new ThumbnailDetails().setHigh(new Thumbnail().setUrl(playlistVideo.videoThumbnailUrl))));
        // Must come before navigateToFloatingPlayer so that the player opened next reads this
        // video as current and not the previous one.
        PreferencesUtility.getInstance(this).setCurrentVideo(searchResult);

        NavigationUtils.navigateToFloatingPlayer(this, playlistVideo.videoId);
    }

    /**
     * The playlist's videos with thumbnail, title and channel.
     */
    private class PlaylistVideoAdapter extends RecyclerView.Adapter<PlaylistVideoAdapter.ItemHolder> {

        /**
         * Starts empty, so getItemCount is 0 until the background load delivers rows.
         */
        private List<PlaylistVideo> arraylist = new ArrayList<>();

        void updateDataSet(List<PlaylistVideo> arraylist) {
            // Copies the rows, so later changes to the list the DAO returned do not change what is
            // shown.
            this.arraylist = new ArrayList<>(arraylist);
            // Rebinds every row, because no per-item change is reported.
            notifyDataSetChanged();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_video, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            PlaylistVideo playlistVideo = arraylist.get(position);
            holder.title.setText(playlistVideo.videoTitle);
            holder.channel.setText(playlistVideo.videoChannelName);
            // The activity is the lifecycle owner of the Glide request. If the load fails,
            // ic_empty_music2 is shown instead.
            Glide.with(PlaylistDetailActivity.this).load(playlistVideo.videoThumbnailUrl)
                    .centerCrop()
                    .dontAnimate()
                    .error(R.drawable.ic_empty_music2)
                    .into(holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return arraylist.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView title, channel;
            private ImageView thumbnail;

            ItemHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.video_title);
                channel = itemView.findViewById(R.id.video_channel);
                thumbnail = itemView.findViewById(R.id.video_thumbnail);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is NO_POSITION while the row is being removed or the data reset. A
                // tap then does nothing instead of indexing the list with -1.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Reads the adapter's current list, which updateDataSet may have replaced
                    // since this row was bound.
                    playVideo(arraylist.get(position));
                }
            }
        }
    }
}
