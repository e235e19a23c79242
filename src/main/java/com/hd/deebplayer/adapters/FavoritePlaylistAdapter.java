/*
 * Lists the stored favourite videos as cards and plays a tapped one in the floating player. The
 * rows come from the constructor or from updateDataSet. On a tap, toSearchResult rebuilds the
 * YouTube search result the favourite was saved from. PreferencesUtility stores it as the current
 * video, and only then is the player opened with the video id.
 */
package com.hd.deebplayer.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.hd.deebplayer.R;
import com.hd.deebplayer.entities.FavoriteVideo;
import com.hd.deebplayer.utils.NavigationUtils;
import com.hd.deebplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the favourite videos as cards with thumbnail and title. Tapping one plays it in the
 * floating YouTube player.
 */
public class FavoritePlaylistAdapter extends RecyclerView.Adapter<FavoritePlaylistAdapter.ItemHolder> {

    private Activity mContext;
    private List<FavoriteVideo> arraylist;

    public FavoritePlaylistAdapter(Activity context, List<FavoriteVideo> arraylist) {
        this.mContext = context;
        // A null list becomes empty so that getItemCount returns 0. A non-null list is kept as it
        // is, not copied.
        this.arraylist = arraylist != null ? arraylist : new ArrayList<FavoriteVideo>();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_video, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        FavoriteVideo favoriteVideo = arraylist.get(position);
        // Titles come from the API HTML-escaped, as in the search results.
        String title = favoriteVideo.getTitle();
        // Html.fromHtml turns escapes such as &amp; back into the characters they stand for. A
        // null title sets null text and skips fromHtml.
        holder.title.setText(title != null ? Html.fromHtml(title).toString() : null);
        Glide.with(mContext).load(favoriteVideo.getUrl())
                .centerCrop()
                .dontAnimate()
                .error(R.drawable.ic_empty_music2)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    /**
     * The rows are copied into a new list, so a caller may pass the list this adapter already
     * holds.
     */
    public void updateDataSet(List<FavoriteVideo> arraylist) {
        // Passing null empties the list instead of failing.
        this.arraylist = arraylist != null ? new ArrayList<>(arraylist) : new ArrayList<FavoriteVideo>();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the search result the favourite was stored from, so the player can title itself
     * from it and find it again as a favourite.
     */
    private static SearchResult toSearchResult(FavoriteVideo favoriteVideo) {
        // Only the high thumbnail is rebuilt, with the URL, height and width that were stored.
        Thumbnail high = new Thumbnail()
                .setUrl(favoriteVideo.getUrl())
                .setHeight(favoriteVideo.getHeight())
                .setWidth(favoriteVideo.getWidth());
        SearchResultSnippet snippet = new SearchResultSnippet()
                .setTitle(favoriteVideo.getTitle())
                .setChannelTitle(favoriteVideo.getChannelTitle())
                .setChannelId(favoriteVideo.getChannelId())
                .setDescription(favoriteVideo.getDescription())
                .setLiveBroadcastContent(favoriteVideo.getLiveBroadcastContent())
                .setThumbnails(new ThumbnailDetails().setHigh(high));
        // The publish time is optional. When it was stored it is wrapped as the API client's
        // DateTime; otherwise the snippet leaves it unset.
        if (favoriteVideo.getPublishedAt() != null) {
            snippet.setPublishedAt(new DateTime(favoriteVideo.getPublishedAt()));
        }
        // The id's kind is always youtube#video, while the result's own kind and etag are copied
        // from the favourite.
        return new SearchResult()
                .setKind(favoriteVideo.getKind())
                .setEtag(favoriteVideo.getEtag())
                .setId(new ResourceId().setKind("youtube#video").setVideoId(favoriteVideo.getVideoId()))
                .setSnippet(snippet);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected ImageView thumbnail;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.fav_title);
            thumbnail = itemView.findViewById(R.id.fav_thumbnail);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap during a removal or a data reset has no position and is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            FavoriteVideo favoriteVideo = arraylist.get(position);
            // Saved before navigating, so the player opened next sees this video as the current
            // one.
            PreferencesUtility.getInstance(mContext).setCurrentVideo(toSearchResult(favoriteVideo));
            NavigationUtils.navigateToFloatingPlayer(mContext, favoriteVideo.getVideoId());
        }
    }
}
