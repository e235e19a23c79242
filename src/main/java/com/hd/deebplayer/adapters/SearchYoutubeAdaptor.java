/*
 * Lists YouTube search results in a RecyclerView, each a SearchVideoModel wrapping an API
 * SearchResult and an optional duration string. loadData replaces the adapter's own list and
 * loadMoreData appends to it, both redrawing every row. onBindViewHolder reads the snippet for
 * title, channel and high thumbnail, loads the thumbnail with Glide and wires two listeners. A row
 * tap goes to the supplied OnItemClickListener, while the row's popup menu offers add-to-playlist
 * through AddPlaylistDialog and sharing of the video URL.
 */
package com.hd.deebplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.hd.deebplayer.R;
import com.hd.deebplayer.dialogs.AddPlaylistDialog;
import com.hd.deebplayer.models.SearchVideoModel;
import com.hd.deebplayer.utils.DeebUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchYoutubeAdaptor extends RecyclerView.Adapter<SearchYoutubeAdaptor.ViewHolder> {
    private Activity mActivity;

    /**
     * This is the same object as mActivity, kept as the Context for inflation, Glide, menus and
     * string lookups.
     */
    private Context mContext;
    /**
     * The list is created in the constructor and owned by the adapter. Callers' lists are copied
     * into it, so later changes to those lists do not show here.
     */
    private List<SearchVideoModel> originalData;
    private OnItemClickListener mOnItemClickListener;
    private FragmentManager mFragmentManager;

    private YouTube mYoutubeDataApi;

    public SearchYoutubeAdaptor(Activity activity, OnItemClickListener listener,
                                YouTube youTubeDataApi,FragmentManager fragmentManager) {
        this.mActivity = activity;
        mContext=mActivity;
        this.originalData = new ArrayList<>();
        this.mOnItemClickListener = listener;
        this.mYoutubeDataApi = youTubeDataApi;
        this.mFragmentManager = fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // parameters without attaching it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_youtube_video, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        SearchVideoModel videoModel = this.originalData.get(position);
        final SearchResult searchResult = videoModel.getSearchResult();
        String duration = videoModel.getDuration();
        // videoId, title, channel and thumbnail URL are captured as finals for the listeners
        // created below.
        final String videoId = searchResult.getId().getVideoId();

        SearchResultSnippet snippet = searchResult.getSnippet();
        final String title = snippet.getTitle();
        final String channelName = snippet.getChannelTitle();
        final String thumbnailUrl = snippet.getThumbnails().getHigh().getUrl();
        Log.e("thumbnailUrl", thumbnailUrl);
        // Decodes HTML entities in the API title, so "&amp;" is shown as "&".
        final String videoTitle = Html.fromHtml(title).toString();

        viewHolder.tvVideoTitle.setText(videoTitle);
        viewHolder.tvChannelName.setText(channelName);
        // The duration view is made visible only when a non-empty duration is present, and hidden
        // again on a recycled row otherwise.
        if (!TextUtils.isEmpty(duration)) {
            viewHolder.tvDuration.setText(duration);
            viewHolder.tvDuration.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDuration.setVisibility(View.GONE);
        }

        // A failed load shows the placeholder. dontAnimate skips Glide's crossfade, so a recycled
        // row shows the new image directly.
        Glide.with(mContext)
                .load(thumbnailUrl)
                .centerCrop()
                .dontAnimate()
                .error(R.drawable.ic_empty_music2)
                .into(viewHolder.imgAlbum);

        // Each bind attaches fresh listeners that capture this row's video, so a reused holder
        // does not act on its previous item.
        viewHolder.imgPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.popup_song_addto_playlist:
                                DialogFragment addPlaylistDialogFragment =
                                        AddPlaylistDialog
                                                .newInstance(mContext,videoTitle,
                                                channelName,videoId,thumbnailUrl,"youtube");
                                // The dialog gets the video's details plus the source tag
                                // "youtube" rather than a Song.
                                addPlaylistDialogFragment.show(mFragmentManager, "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_share:
                                // The shared URL comes from the string resource
                                // share_youtube_video_url with the videoId filled in.
                                DeebUtils.shareUrl(mContext,
                                        mContext.getString(R.string.share_subject),
                                        mContext.getString(R.string.share_youtube_video_url, videoId));
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_youtube);
                // popup_youtube also contains a delete entry, which is hidden for search results.
                popupMenu.getMenu().findItem(R.id.popup_song_delete).setVisible(false);
                popupMenu.show();
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time and may be RecyclerView.NO_POSITION (-1) if
                // the row was removed. searchResult is the one captured at bind.
                mOnItemClickListener.onItemClick(viewHolder.getAdapterPosition(), searchResult);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.originalData.size();
    }

    public void loadData(List<SearchVideoModel> playList) {
        // Clearing first replaces the whole list. notifyDataSetChanged then rebinds every row,
        // even if only some changed.
        this.originalData.clear();
        this.originalData.addAll(playList);
        notifyDataSetChanged();
    }

    public void loadMoreData(List<SearchVideoModel> playList) {
        // Appends a further page after the existing rows. For example, 20 rows plus 10 new ones
        // give 30, and all 30 are rebound.
        this.originalData.addAll(playList);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgAlbum;
        private ImageView imgPopupMenu;
        private TextView tvVideoTitle;
        private TextView tvChannelName;
        private TextView tvDuration;

        public ViewHolder(View view) {
            super(view);
            imgAlbum = view.findViewById(R.id.image);
            imgPopupMenu = view.findViewById(R.id.popup_menu);
            tvVideoTitle = view.findViewById(R.id.tv_video_title);
            tvChannelName = view.findViewById(R.id.tv_channel_name);
            tvDuration = view.findViewById(R.id.tv_duration);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, SearchResult searchResult);
    }
}
