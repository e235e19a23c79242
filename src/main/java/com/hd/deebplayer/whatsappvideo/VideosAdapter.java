/*
 * RecyclerView adapter for a list of video files, with native ads spliced into the same
 * filteredData list. A video row shows a frame loaded by Glide, the file name, and a duration
 * filled in later by GetVideoAsync. Its popup menu plays the video as audio through
 * VideoPlayService, shares it, or deletes it from disk and from the media store. addNativeAd
 * inserts ads every OFFSET rows starting at INITIAL_AD_INDEX and records their positions in the
 * static mNativeAdsIndex. ViewHolder uses those positions to turn an adapter position into a
 * video-only index for its ClickListener. getItemViewType picks the row kind from the type of each
 * entry.
 */
package com.hd.deebplayer.whatsappvideo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hd.deebplayer.AdViewHolder;
import com.hd.deebplayer.R;
import com.hd.deebplayer.background.PlayerConstants;
import com.hd.deebplayer.background.VideoPlayService;
import com.hd.deebplayer.widgets.BubbleTextGetter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class VideosAdapter extends VideoMultiSelect<RecyclerView.ViewHolder> implements BubbleTextGetter {

    /**
     * Gap between ad slots, so ads go at positions 4, 17, 30 and so on.
     */
    private static final int OFFSET = 13;
    /**
     * Position of the first ad, which leaves four video rows above it.
     */
    private static final int INITIAL_AD_INDEX = 4;
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    public Context mContext;
    /**
     * The unfiltered list; play-as-audio maps a row to its index here and passes that index to
     * VideoPlayService.
     */
    private ArrayList<ImagesAlbum> originalData;
    /**
     * Raw list that holds ImagesAlbum entries and UnifiedNativeAd entries mixed together, so every
     * read casts according to the entry's type; getAlbumImagesList returns it with the ads still
     * inside.
     */
    private ArrayList filteredData;
    private ViewHolder.ClickListener clickListener;

    /**
     * Static, so the static ViewHolder can read it. Every adapter instance shares it, and every
     * constructor resets it, as it does mNativeAdsIndex.
     */
    private static List<UnifiedNativeAd> mNativeAds;

    /**
     * Adapter positions at which addNativeAd inserted ads, in the order they were added, which is
     * ascending.
     */
    private static List<Integer> mNativeAdsIndex = new ArrayList<>();

    /**
     * filteredData is kept by reference, so ad inserts and row deletions made here also change the
     * caller's list.
     */
    public VideosAdapter(Context context,
                         ArrayList<ImagesAlbum> originalData,
                         ArrayList<ImagesAlbum> filteredData,
                         ViewHolder.ClickListener clickListener) {
        this.originalData = originalData;
        this.filteredData = filteredData;
        this.mContext = context;
        this.clickListener = clickListener;
        mNativeAds = new ArrayList<>();
        mNativeAdsIndex.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the entry itself, so rendering an ad needs no lookup in
        // mNativeAdsIndex.
        Object recyclerViewItem = filteredData.get(position);
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;

        }
        return ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                // Inflating with a null parent drops the layout parameters declared on the row's
                // root view.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.test, null);
                return new ViewHolder(mContext, itemView, this.clickListener);

            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View unifiedNativeLayoutViev = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_unified, parent, false);
                return new AdViewHolder(unifiedNativeLayoutViev);

            // Any unknown view type falls back to a video row.
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.test, null);
                return new ViewHolder(mContext, defaultView, this.clickListener);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                if (!(holder instanceof ViewHolder)) {
                    return;
                }
                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.itemRoot.setVisibility(View.VISIBLE);
                //直接取 文件路径
                String filePath = ((ImagesAlbum) filteredData.get(position)).getImagename();

                // Each bind starts a new duration lookup, and its callback writes into whatever
                // row this holder shows when the lookup finishes.
                new GetVideoAsync(Uri.fromFile(new File(filePath)), new VideoInfoListener() {
                    @Override
                    public void onDurationGet(long duration) {
                        // For example, 125000 ms gives 2 minutes, and 125 − 120 = 5 seconds, shown
                        // as "2 min, 5 sec".
                        viewHolder.txtSongTime.setText(String.format("%d min, %d sec",
                                TimeUnit.MILLISECONDS.toMinutes(duration),
                                TimeUnit.MILLISECONDS.toSeconds(duration) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                        ));
                    }
                }).execute();
                final String path = ((ImagesAlbum) filteredData.get(position)).getImagename();
                // "/a/b/clip.mp4" gives "clip.mp4"; a path with no slash gives lastIndexOf −1 and
                // so keeps the whole string.
                final String name = path.substring(path.lastIndexOf("/") + 1);
                // Memory and disk caching are both off, so each bind decodes the file again;
                // ic_loading shows while it loads and ic_empty_music2 shows if it fails.
                Glide.with(mContext).load(Uri.fromFile(new File(path))).
                        centerCrop().dontAnimate().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ic_loading)
                        .error(R.drawable.ic_empty_music2).
                        into(viewHolder.imgAlbum);
                viewHolder.text.setText(name);
                viewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu popup = new PopupMenu(mContext, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.custom_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // The row's position now: rows below a deleted one move up
                                // without being bound again.
                                final int position = viewHolder.getAdapterPosition();
                                switch (item.getItemId()) {
                                    case R.id.txtPlayAsAudio:
                                        // Stops any running playback service before starting it
                                        // again with this file from duration 0.
                                        mContext.stopService(new Intent(mContext, VideoPlayService.class ));
                                        PlayerConstants.SONG_PAUSED = false;
                                        // SONG_NUMBER and the "position" extra both hold the
                                        // entry's index in originalData, not its row; indexOf
                                        // matches with equals and gives −1 when the entry is
                                        // absent.
                                        PlayerConstants.SONG_NUMBER = originalData.indexOf(filteredData.get(position));
                                        PlayerConstants.CURRENT_DURATION = 0;
                                        Intent stintent = new Intent(mContext, VideoPlayService.class);
                                        stintent.putExtra("position", originalData.indexOf(filteredData.get(position)));
                                        stintent.putExtra("duration", 0L);
                                        mContext.startService(stintent);
                                        break;
                                    case R.id.txtShare:
                                        try {
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("video/*");
                                            String fpath = ((ImagesAlbum) filteredData.get(position)).getImagename();
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fpath)));
                                            mContext.startActivity(Intent.createChooser(shareIntent, "share"));
                                        } catch (Exception e) {
                                        }
                                        break;

                                    case R.id.txtDelete:
                                        String fname = ((ImagesAlbum) filteredData.get(position)).getImagename();
                                        // Passes the position read when the menu item was chosen,
                                        // which the deletion later removes from the list.
                                        DeleteAndScanFile(mContext, fname, new File(fname), position);
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
                break;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) filteredData.get(position);
                populateNativeAdView(nativeAd, ((AdViewHolder) holder).getAdView());
        }
    }

    /**
     * Scans the path so the media store holds an entry for it, deletes that entry through the
     * returned Uri, then deletes the file, and removes the row at position once the file is gone.
     * All steps after scanFile run in the scanner's callback, so this method returns before
     * anything is deleted.
     */
    private void DeleteAndScanFile(final Context context, final String fpath, final File file, final int position) {
        Log.i("fpath", fpath.substring(fpath.lastIndexOf("/") + 1));

            try
            {
                MediaScannerConnection.scanFile(context, new String[] {fpath},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            public void onScanCompleted(String path, Uri uri)
                            {

                                // The Uri is null when the scanner made no entry, and then only
                                // the file itself is deleted.
                                if (uri != null)
                                    // removes the media store entry
                                    context.getContentResolver().delete(uri, null, null);

                                // The row goes once the file is gone. The scanner calls back on a
                                // background thread, so the list changes on the main thread.
                                if (file.delete() || !file.exists()) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Uses the position captured when the menu item was
                                            // chosen, not a fresh lookup.
                                            filteredData.remove(position);
                                            notifyItemRemoved(position);
                                        }
                                    });
                                }
                                System.out.println("file Deleted :" + file.getPath());

                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }
    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public ArrayList<ImagesAlbum> getAlbumImagesList() {
        return filteredData;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // An empty or null list gives an empty bubble, so the loop below never indexes an empty
        // list.
        if (filteredData == null || filteredData.size() == 0)
            return "";
        if (filteredData.get(pos) instanceof AdViewHolder)
            return "";
        // Ad rows have no file name, so they show an empty bubble.
        if (filteredData.get(pos) instanceof UnifiedNativeAd)
            return "";

        // The image name is a path: the bubble shows the file name's first character.
        Character ch = new File(((ImagesAlbum) filteredData.get(pos)).getImagename()).getName().charAt(0);

        // "2020.mp4" gives "#", while "clip.mp4" gives "c".
        if (Character.isDigit(ch))
            return "#";
        return Character.toString(ch);
    }

    /**
     * Holds the views of a video row and passes clicks and long clicks to ClickListener, with ad
     * rows subtracted from the position. The class is static, so it reads the static ad lists and
     * holds no reference to an adapter instance.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView imgAlbum, imgMore;
        TextView text, txtSongTime;
        RelativeLayout itemRoot;
        private ClickListener listener;
        private Context mContext;

        public ViewHolder(Context context, View itemView, ViewHolder.ClickListener listener) {
            super(itemView);
            this.mContext = context;
            this.listener = listener;
            imgAlbum = itemView.findViewById(R.id.image);
            imgMore = itemView.findViewById(R.id.imgMore);
            text = itemView.findViewById(R.id.text);
            txtSongTime = itemView.findViewById(R.id.txtSongTime);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Turns the adapter position into a count of video rows only. With ads at 4 and 17, a
            // click at 10 stops at 17 (i = 1), subtracts 1 and reports 9. A click at 2 stops at 4
            // (i = 0) and reports 2. A click at 20 passes both and reports 18.
            if (listener != null) {
                // subtract the ads placed before this item
                int rindex = 0;
                if (mNativeAds != null && mNativeAds.size() > 0) {
                    // A row after the last ad has every ad before it.
                    rindex = mNativeAdsIndex.size();
                    for (int i = 0; i < mNativeAdsIndex.size(); i++) {
                        int cindex = mNativeAdsIndex.get(i);
                        if (getAdapterPosition() < cindex) {
                            rindex = i;
                            break;
                        }
                    }
                    // Caps the count at the number of ads handed to addNativeAd.
                    if (rindex > mNativeAds.size())
                        rindex = mNativeAds.size();
                }
                listener.onItemClicked(getAdapterPosition() - rindex);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                int rindex = 0;
                if (mNativeAds != null && mNativeAds.size() > 0) {
                    // A row after the last ad has every ad before it.
                    rindex = mNativeAdsIndex.size();
                    for (int i = 0; i < mNativeAdsIndex.size(); i++) {
                        int cindex = mNativeAdsIndex.get(i);
                        if (getAdapterPosition() < cindex) {
                            rindex = i;
                            break;
                        }
                    }
                    if (rindex > mNativeAds.size())
                        rindex = mNativeAds.size();
                }
                return listener.onItemLongClicked(getAdapterPosition() - rindex);
            }
            return false;
        }

        public interface ClickListener {
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);

            void onBackPressed();
        }
    }
    /**
     * Goes through the ads in order, inserting each at 4, 17, 30 and so on while the slot lies
     * inside the list, and stops at the first slot past the end. With 20 videos and 3 ads, the
     * first ad goes in at 4 (size 21) and the second at 17 (size 22). The third slot, 30, is not
     * below 22, so the loop stops there. Each recorded index is a position after the earlier
     * inserts, because every add shifts the rows below it.
     */
    public void addNativeAd( List<UnifiedNativeAd> mNativeAds ) {
        // Stores the whole given list, so its size is what the ViewHolder's cap uses, even when
        // fewer ads were inserted.
        VideosAdapter.mNativeAds = mNativeAds;
        int index = INITIAL_AD_INDEX;
        for (UnifiedNativeAd ad : mNativeAds) {

            if (index >= this.filteredData.size()) {

                break;
            }

            this.filteredData.add(index, ad);
            mNativeAdsIndex.add(index);
            index = index + OFFSET;
        }
        // A full refresh, because rows have shifted at several places.
        notifyDataSetChanged();
    }

    /**
     * Fills the headline, body and call-to-action text. The icon and the star rating are set
     * INVISIBLE when the ad has none, so their space stays in the layout. setNativeAd runs last,
     * after every asset view is filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Reads a video's duration in milliseconds on a background thread and hands it to the listener
     * in onPostExecute on the main thread. It is an inner class so it can use the adapter's
     * context to open the Uri.
     */
    class GetVideoAsync extends AsyncTask<Void, Void, Long> {

        Uri fileUri;
        VideoInfoListener videoInfoListener;

        public GetVideoAsync(Uri fileUri, VideoInfoListener videoInfoListener) {
            this.fileUri = fileUri;
            this.videoInfoListener = videoInfoListener;
        }

        /**
         * Lombok lets a checked exception thrown in the body propagate without a throws clause.
         */
        @SneakyThrows
        @Override
        protected Long doInBackground(Void... params) {

            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(VideosAdapter.this.mContext, fileUri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A missing duration makes parseLong throw NumberFormatException, which leaves
            // duration at 0, so the row shows "0 min, 0 sec".
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = 0;
            try {
                duration = Long.parseLong(durationStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            retriever.release();

            return duration;
        }

        @Override
        protected void onPostExecute(Long i) {
            super.onPostExecute(i);

            videoInfoListener.onDurationGet(i);
        }
    }

    /**
     * Called with the duration in milliseconds once GetVideoAsync finishes.
     */
    interface VideoInfoListener {

        void onDurationGet(long duration);
    }
}
