/*
 * Lists video playlists from the app database, as a grid or a list depending on the stored
 * playlist view preference. Each bind starts a background task that reads the playlist's videos
 * and count, then on the main thread writes the count, stores the first video's thumbnail URL in
 * the art view's tag and loads that image. In grid mode a loaded image tints the row footer and
 * text from its palette. A tap passes the tagged URL, the title, the playlist id and a foreground
 * colour picked at random for the whole adapter to the playlist detail screen.
 */
package com.hd.deebplayer.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.Config;
import com.hd.deebplayer.DeebApp;
import com.hd.deebplayer.R;
import com.hd.deebplayer.database.AppDatabase;
import com.hd.deebplayer.entities.PlaylistVideo;
import com.hd.deebplayer.entities.VideoPlaylist;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.Helpers;
import com.hd.deebplayer.utils.NavigationUtils;
import com.hd.deebplayer.utils.PreferencesUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoPlaylistAdapter extends RecyclerView.Adapter<VideoPlaylistAdapter.ItemHolder> {

    private List<VideoPlaylist> arraylist;
    private Activity mContext;
    private boolean isGrid, showAuto;
    private long totalRuntime;
    private int songCountInt;
    private int foregroundColor;

    /**
     * Colour resource ids to pick the foreground colour from.
     */
    int[] foregroundColors = {R.color.pink_transparent, R.color.green_transparent, R.color.blue_transparent,
            R.color.red_transparent, R.color.purple_transparent};

    public VideoPlaylistAdapter(Activity context, List<VideoPlaylist> arraylist) {
        this.arraylist = arraylist;
        mContext = context;
        // playlist view 2 is the grid layout
        isGrid = PreferencesUtility.getInstance(mContext).getPlaylistView() == 2;
        showAuto = false;

        // Picked once per adapter, so every row opens the detail screen with the same colour.
        final int randomColorPosition = new Random().nextInt(foregroundColors.length);
        foregroundColor = foregroundColors[randomColorPosition];
    }

    /**
     * The layout is fixed by isGrid, read when the adapter is built, so a preference change needs
     * a new adapter.
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGrid) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, null);
            return new ItemHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, null);
            return new ItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int pos) {

        VideoPlaylist localItem = arraylist.get(pos);
        itemHolder.title.setText(localItem.name);

        // The returned string is ignored; the count, thumbnail and colours arrive later from the
        // task's onPostExecute.
        getAlbumArtUri(pos, localItem.id, itemHolder);

        // The row's thumbnail URL is known once its own task has read the playlist.
        itemHolder.albumArt.setTag(null);

        if (DeebUtils.isLollipop())
            itemHolder.albumArt.setTransitionName("transition_album_art" + pos);
    }

    /**
     * Returns "nosongs" once a task is started and null when there is no activity, so nothing is
     * started then.
     */
    private String getAlbumArtUri(int pos, final long id, final ItemHolder itemHolder) {

        if (mContext != null) {
            final List<PlaylistVideo> playlistsongs = new ArrayList<>();
            // The list is filled on a background thread and read in onPostExecute, which runs
            // after doInBackground on the main thread.
            new AsyncTask<Void, Void, Long>() {
                @Override
                protected Long doInBackground(Void... voids) {
                    // Two queries: the full video list for the thumbnail and a separate count for
                    // the caption.
                    final AppDatabase db = DeebApp.getInstance().getDB();
                    playlistsongs.addAll(db.playlistVideoDao().findByPlaylistId(id));

                    return db.playlistVideoDao().countByPlaylistId(id);
                }

                @Override
                protected void onPostExecute(Long aLong) {
                    super.onPostExecute(aLong);
                    // songCountInt is a single adapter field, so each finishing task overwrites it
                    // with its own playlist's count.
                    songCountInt = aLong.intValue();
                    totalRuntime = 0;
                    itemHolder.artist.setText(" " + String.valueOf(songCountInt) + " " + mContext.getString(R.string.songs));

                    // With a count of zero the list is not read, and vidUri stays null, so the
                    // default-art branch below runs.
                    String vidUri = songCountInt != 0 ? playlistsongs.get(0).videoThumbnailUrl : null;
                    // The tag is what ItemHolder.onClick passes as the thumbnail URL.
                    itemHolder.albumArt.setTag(vidUri);
                    if (!TextUtils.isEmpty(vidUri)) {
                        ImageLoader.getInstance().displayImage(vidUri, itemHolder.albumArt, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.ic_empty_music2)
                                .resetViewBeforeLoading(true)
                                .build(), new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View
                                    view, final Bitmap loadedImage) {

                                // Only grid rows have their footer and text tinted from the image.
                                if (isGrid) {
                                    new Palette.Builder(loadedImage).generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            // Get vibrant color from current palette
                                            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                                            // The vibrant swatch is preferred, then the muted one;
                                            // with neither, the footer keeps its current colour.
                                            if (vibrantSwatch != null) {
                                                int color = vibrantSwatch.getRgb();
                                                itemHolder.footer.setBackgroundColor(color);
                                                int textColor = DeebUtils.getBlackWhiteColor(vibrantSwatch.getTitleTextColor());
                                                itemHolder.title.setTextColor(textColor);
                                                itemHolder.artist.setTextColor(textColor);
                                            } else {
                                                Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                                                if (mutedSwatch != null) {
                                                    int color = mutedSwatch.getRgb();
                                                    itemHolder.footer.setBackgroundColor(color);
                                                    int textColor = DeebUtils.getBlackWhiteColor(mutedSwatch.getTitleTextColor());
                                                    itemHolder.title.setTextColor(textColor);
                                                    itemHolder.artist.setTextColor(textColor);
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure in grid mode the footer goes transparent and the text
                                // takes the theme's primary text colour.
                                if (isGrid) {
                                    itemHolder.footer.setBackgroundColor(0);
                                    if (mContext != null) {
                                        int textColor = Config.textColorPrimary(mContext, Helpers.getATEKey(mContext));
                                        itemHolder.title.setTextColor(textColor);
                                        itemHolder.artist.setTextColor(textColor);
                                    }
                                }
                            }
                        });
                    } else {
                        // A recycled row may still show, or still be loading, another playlist's
                        // thumbnail and colours, so it gets the layout's own again.
                        ImageLoader.getInstance().cancelDisplayTask(itemHolder.albumArt);
                        itemHolder.albumArt.setImageResource(R.drawable.ic_empty_music2);
                        itemHolder.footer.setBackgroundColor(0);
                        itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.white));
                        itemHolder.artist.setTextColor(mContext.getResources().getColor(R.color.Grey_600));
                    }
                }
            }.execute();

            return "nosongs";
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return (arraylist != null) ? arraylist.size() : 0;
    }

    /**
     * The current list is cleared and refilled in place, then every row is rebound, which starts a
     * new query task for each bound row.
     */
    public void updateDataSet(List<VideoPlaylist> arraylist) {

        this.arraylist.clear();
        this.arraylist.addAll(arraylist);
        notifyDataSetChanged();
    }


    /**
     * Holds one playlist row; footer is used only in grid mode.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected View footer;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.album_title);
            artist = itemView.findViewById(R.id.album_artist);
            albumArt = itemView.findViewById(R.id.album_art);
            footer = itemView.findViewById(R.id.footer);
            itemView.setOnClickListener(this);

            ViewGroup.LayoutParams params;
            // List rows get square art sized from playlist_album_size; grid rows keep the layout's
            // own size.
            if (!isGrid) {
                params = albumArt.getLayoutParams();
                params.width = mContext.getResources().getDimensionPixelSize(R.dimen.playlist_album_size);
                params.height = mContext.getResources().getDimensionPixelSize(R.dimen.playlist_album_size);
            }
        }

        @Override
        public void onClick(View view) {
            // Passes the adapter-wide foreground colour chosen at construction, together with this
            // row's thumbnail URL and playlist id. The position is -1 while the list is being
            // reloaded or the row removed; such taps are ignored.
            if (getAdapterPosition() >= 0)
                NavigationUtils.navigateToVideoPlaylistDetail(mContext, "navigate_playlist", (String) albumArt.getTag(), String.valueOf(title.getText()), foregroundColor, arraylist.get(getAdapterPosition()).id, null);
        }
    }
}
