/*
 * Shows a mixed list of songs and native ads in a RecyclerView, where arraylist holds both kinds
 * and getItemViewType picks the row layout from each element's class. updateDataSet reloads the
 * songs, rebuilds songIDs from them and then re-inserts the ads through addNativeAd, so songIDs
 * holds only song ids while adapter positions count the ads too. Each song row converts its
 * position to a song index with the same ad offset, to number itself, to start playback of songIDs
 * from there and to play from its popup menu. The selected and previously selected row indexes
 * live in DeebUtils, where ItemHolder.onClick writes them and notifyMetaChanged reads them to
 * redraw those two rows.
 */
package com.hd.deebplayer.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.Config;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hd.deebplayer.AdViewHolder;
import com.hd.deebplayer.MusicPlayer;
import com.hd.deebplayer.R;
import com.hd.deebplayer.dialogs.AddPlaylistDialog;
import com.hd.deebplayer.floatingpopup.FloatingYTPlayer;
import com.hd.deebplayer.floatingpopup.PopupVideoPlayerService;
import com.hd.deebplayer.models.Song;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.Helpers;
import com.hd.deebplayer.widgets.BubbleTextGetter;
import com.hd.deebplayer.widgets.MusicVisualizer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Also feeds the fast-scroll bubble through BubbleTextGetter.
 */
public class SongsListAdapter extends BaseSongAdapter<RecyclerView.ViewHolder> implements BubbleTextGetter {

    private static int mSelectedItemIndex;
    private static int mOldSelectedItemIndex;
    byte[] art;
    public int currentlyPlayingPosition;
    MediaMetadataRetriever metaRetriver;
    /**
     * Holds Song objects with UnifiedNativeAd objects interleaved by addNativeAd, so each read
     * checks or relies on the element's class.
     */
    private List<Object> arraylist;
    private int lastPosition = -1;
    private AppCompatActivity mContext;
    private boolean isPlaylist;
    /**
     * Song ids in play order, taken before any ad is inserted, so index i is the i-th song and not
     * adapter position i.
     */
    private long[] songIDs;
    private boolean animate;
    private int color;
    private long playlistId;
    private static final int ITEM_VIEW_TYPE = 0;
    /**
     * Spacing of the inserted ads: ad k sits at adapter position 13k, with 12 songs between two
     * ads.
     */
    private static final int OFFSET = 13;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    /**
     * The ads last given to addNativeAd; their count caps the offset used to turn an adapter
     * position into a song index.
     */
    private List<UnifiedNativeAd> mNativeAds;

    /**
     * songIDs is taken here from the list as passed in, and getSongIds casts every element to
     * Song.
     */
    public SongsListAdapter(AppCompatActivity context, List arraylist, boolean isPlaylist, boolean animate) {
        this.arraylist = arraylist;
        mContext = context;
        this.isPlaylist = isPlaylist;
        this.songIDs = getSongIds();
        this.animate = animate;
        color = Config.accentColor(mContext, Helpers.getATEKey(mContext));
        mNativeAds = new ArrayList<>();
    }

    /**
     * Ads get their own view type, so onCreateViewHolder and onBindViewHolder keep ad and song
     * holders apart.
     */
    @Override
    public int getItemViewType(int position) {
        if (arraylist.get(position) instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return ITEM_VIEW_TYPE;
    }

    /**
     * Song rows use the playlist layout when the adapter shows a playlist; the default branch
     * falls back to the plain song layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                if (isPlaylist) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_playlist, null);
                    return new SongsListAdapter.ItemHolder(view);
                } else {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                    return new SongsListAdapter.ItemHolder(view);
                }
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                final View unifiedNativeLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.ad_unified, parent, false);
                return new AdViewHolder(unifiedNativeLayoutView);
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                return new SongsListAdapter.ItemHolder(view);
        }
    }

    /**
     * The view type is worked out again from the element, and the instanceof check keeps a song
     * element from being bound to a holder of another class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        int viewType = getItemViewType(pos);
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                if (holder instanceof ItemHolder) {
                    final Song localSong = (Song) arraylist.get(pos);
                    final ItemHolder itemHolder = (ItemHolder) holder;
                    itemHolder.rootItem.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(DeebUtils.getAlbumArtUri(localSong.albumId).toString(), itemHolder.albumArt, new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnLoading(R.drawable.ic_empty_music2)
                            .resetViewBeforeLoading(true)
                            .build());

                    if (itemHolder.tvNumber != null) {
                        // number the songs without counting the ads placed before them
                        int offset = 0;
                        if (mNativeAds != null && mNativeAds.size() > 0) {
                            // Example with 3 ads: position 14 gives 14/13+1 = 2 ads before it, so
                            // it shows number 14-2+1 = 13; position 40 gives 4, capped to 3.
                            offset = (pos / OFFSET) + 1;
                            if (offset > mNativeAds.size()) {
                                offset = mNativeAds.size();
                            }
                        }
                        itemHolder.tvNumber.setText(String.valueOf((pos - offset) + 1));
                    }
                    itemHolder.title.setText(localSong.title);
                    itemHolder.artist.setText(localSong.artistName);

                    // Only the row whose song id matches the current audio id shows the
                    // visualizer, and only while playback runs.
                    if (MusicPlayer.getCurrentAudioId() == localSong.id) {

                        if (MusicPlayer.isPlaying()) {
                            itemHolder.visualizer.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.visualizer.setVisibility(View.GONE);
                            itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.white));
                            itemHolder.artist.setTextColor(mContext.getResources().getColor(R.color.Grey_600));
                            if (itemHolder.tvNumber != null)
                                itemHolder.tvNumber.setTextColor(Color.WHITE);

                        }

                    } else {
                        // Holders are recycled, so a non-playing row resets the visualizer and
                        // text colours that an earlier bind may have changed.
                        itemHolder.visualizer.setVisibility(View.GONE);
                        itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.white));
                        itemHolder.artist.setTextColor(mContext.getResources().getColor(R.color.Grey_600));
                        if (itemHolder.tvNumber != null)
                            itemHolder.tvNumber.setTextColor(Color.WHITE);

                    }

                    // Rows slide in only in animated playlists; before Lollipop the first eleven
                    // positions are skipped.
                    if (animate && isPlaylist) {
                        if (DeebUtils.isLollipop()) {
                            setAnimation(itemHolder.itemView, pos);
                        } else {
                            if (pos > 10) {
                                setAnimation(itemHolder.itemView, pos);
                            }
                        }
                    }
                    // The menu listener captures pos at bind time, so its actions use the position
                    // the row had when bound.
                    setOnPopupMenuListener(itemHolder, pos);
                }
                break;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd unifiedNativeAd =
                        (UnifiedNativeAd) arraylist.get(pos);
                AdViewHolder adHolder = (AdViewHolder) holder;
                UnifiedNativeAdView adView = adHolder.getAdView();
                populateNativeAdView(unifiedNativeAd, adView);
                break;
            default:
        }


    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public int getItemCount() {

        return (arraylist != null) ? arraylist.size() : 0;
    }

    /**
     * Builds a new PopupMenu on each tap; each action reads the Song at the captured position of
     * arraylist.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_addto_queue:
                                long[] id = {((Song) arraylist.get(position)).id};
                                MusicPlayer.addToQueue(mContext, id, -1, DeebUtils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddPlaylistDialog.newInstance(((Song) arraylist.get(position))).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_play:
                                // songIDs holds no ads, so the ads before this row are subtracted
                                // from its position, as a tap on the row does.
                                int offset = (mNativeAds != null && mNativeAds.size() > 0) ? Math.min(position / OFFSET + 1, mNativeAds.size()) : 0;
                                MusicPlayer.playAll(mContext, songIDs, position - offset, -1, DeebUtils.IdType.NA, false);
                                break;
                            case R.id.popup_song_play_next:
                                long[] playnext = {((Song) arraylist.get(position)).id};
                                MusicPlayer.playNext(mContext, playnext, -1, DeebUtils.IdType.NA);
                                break;
                            case R.id.popup_song_share:
                                DeebUtils.shareTrack(mContext, ((Song) arraylist.get(position)).id);
                                break;
                            case R.id.popup_song_delete:
                                long[] deleteIds = {((Song) arraylist.get(position)).id};
                                // The adapter and position go to the delete dialog with the id, so
                                // the dialog can reach this row.
                                DeebUtils.showDeleteDialog(mContext, ((Song) arraylist.get(position)).title, deleteIds, SongsListAdapter.this, position);
                                break;
                            case R.id.popup_song_remove_playlist:
                                // The song leaves the stored playlist first; removeSongAt then
                                // drops the row locally, and notifyItemRemoved animates its
                                // removal.
                                DeebUtils.removeFromPlaylist(mContext, ((Song) arraylist.get(position)).id, playlistId);
                                removeSongAt(position);
                                notifyItemRemoved(position);
                                break;
                        }
                        // Returning false reports the click as not consumed to PopupMenu.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_song);
                popupMenu.show();
                // The remove-from-playlist entry is made visible only for playlist adapters, after
                // the menu is inflated and shown.
                if (isPlaylist)
                    popupMenu.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(true);

            }
        });
    }

    /**
     * One id per element of arraylist; every element must be a Song, otherwise the cast throws
     * ClassCastException.
     */
    public long[] getSongIds() {
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ids[i] = ((Song) arraylist.get(i)).id;
        }
        return ids;
    }

    @Override
    public String getTextToShowInBubble(final int pos) {
        if (arraylist == null || arraylist.size() == 0)
            return "";
        if (arraylist.get(pos) instanceof AdViewHolder) {
            return "";
        }
        if (arraylist.get(pos) instanceof UnifiedNativeAd) {
            return "";
        }

        char ch = ((Song) arraylist.get(pos)).title.charAt(0);
        if (Character.isDigit(ch)) {
            return "#";
        }
        return Character.toString(ch);
    }

    /**
     * lastPosition is the highest position animated so far, so scrolling back up shows earlier
     * rows without replaying the slide.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void updateDataSet(List arraylist) {
        // A non-empty reload clears and reuses the current list object; an empty reload swaps in a
        // new list, which then stays empty.
        if (!arraylist.isEmpty()) {
            this.arraylist.clear();
        } else {
            this.arraylist = new ArrayList<>();
        }
        this.arraylist.addAll(arraylist);
        // songIDs is rebuilt before addNativeAd inserts ads, so it holds only songs, and
        // addNativeAd also triggers the redraw.
        this.songIDs = getSongIds();
        addNativeAd(mNativeAds);
    }

    public Song getSongAt(int pos) {
        return (Song) arraylist.get(pos);
    }

    public void addSongTo(int pos, Song item) {

        arraylist.add(pos, item);

    }

    @Override
    public void removeSongAt(int pos) {
        arraylist.remove(pos);
        // The playing row moves up with the rows below the removed one, and notifyMetaChanged
        // must redraw it where it now is.
        if (pos < DeebUtils.getSelectedItemIndex())
            DeebUtils.setSelectedItemIndex(DeebUtils.getSelectedItemIndex() - 1);
        // A copy is passed because updateDataSet clears this.arraylist before refilling it from
        // its argument.
        updateDataSet(new ArrayList<>(arraylist));
    }

    /**
     * Binds one song row; tvNumber is found only in layouts that have it, so every use checks it
     * for null.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        protected TextView tvNumber;
        RelativeLayout rootItem;
        private MusicVisualizer visualizer;


        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.song_title);
            artist = itemView.findViewById(R.id.song_artist);
            albumArt = itemView.findViewById(R.id.albumArt);
            tvNumber = itemView.findViewById(R.id.tv_number);
            popupMenu = itemView.findViewById(R.id.popup_menu);
            rootItem = itemView.findViewById(R.id.rootItem);
            visualizer = itemView.findViewById(R.id.visualizer);
            itemView.setOnClickListener(this);
            if (tvNumber != null)
                tvNumber.setVisibility(View.VISIBLE);
            // Album art stays hidden in every song layout even though onBindViewHolder loads an
            // image into it.
            albumArt.setVisibility(View.GONE);
        }

        /**
         * getAdapterPosition() is negative while the row is being removed or the data reloaded,
         * and such taps are dropped.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() >= 0) {
                // Any running popup video player or floating YouTube player is stopped before
                // audio playback starts.
                if (DeebUtils.isServiceRunning(mContext, PopupVideoPlayerService.class)) {
                    mContext.stopService(new Intent(mContext, PopupVideoPlayerService.class));
                }
                if (DeebUtils.isServiceRunning(mContext, FloatingYTPlayer.class)) {
                    mContext.stopService(new Intent(mContext, FloatingYTPlayer.class));
                }

                // The old index is saved before the new one, so notifyMetaChanged can redraw both
                // the previous and the tapped row.
                DeebUtils.setOldSelectedItemIndex(DeebUtils.getSelectedItemIndex());
                DeebUtils.setSelectedItemIndex(getAdapterPosition());
                // position within the song list, without the ads placed before it
                int offset = 0;
                if (mNativeAds != null && mNativeAds.size() > 0) {
                    offset = (getAdapterPosition() / OFFSET) + 1;
                    if (offset > mNativeAds.size()) {
                        offset = mNativeAds.size();
                    }
                }
                int position = getAdapterPosition() - offset;
                // The Song is read with the adapter position, while playAll gets the position
                // without ads, which indexes songIDs.
                Song song = (Song) arraylist.get(getAdapterPosition());
                playAll(mContext, songIDs, position, -1, DeebUtils.IdType.NA, false, song, false);
            }
        }
    }

    /**
     * Redraws the previously and currently selected rows; clearing the old index makes a later
     * call redraw only the current row unless a tap sets it again.
     */
    public void notifyMetaChanged() {
        if (DeebUtils.getOldSelectedItemIndex() != -1)
            notifyItemChanged(DeebUtils.getOldSelectedItemIndex());
        notifyItemChanged(DeebUtils.getSelectedItemIndex());
        DeebUtils.setOldSelectedItemIndex(-1);
    }

    //-------------------------------- Ads ----------------------- //
    public void addNativeAd(List<UnifiedNativeAd> nativeAds) {
        // Example with 20 songs and 3 ads: the first ad goes to 0 (size 21), the second to 13
        // (size 22), and the third stops because 26 >= 22.
        mNativeAds = nativeAds;
        int prevOffset = 0;
        // Loop through the items array and place a new Native Ad in every OFFSET index.
        for (UnifiedNativeAd ad : nativeAds) {
            if (prevOffset >= arraylist.size()) {
                break;
            }

            // Each insert shifts later items by one, so counting prevOffset in steps of OFFSET
            // still puts ad k at position 13k.
            arraylist.add(prevOffset, ad);
            prevOffset += OFFSET;
        }
        notifyDataSetChanged();
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();
        // INVISIBLE, not GONE, keeps the icon and rating space in the layout when the ad lacks
        // them.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

}
