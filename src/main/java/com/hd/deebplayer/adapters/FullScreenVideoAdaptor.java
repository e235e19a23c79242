/*
 * Feeds a RecyclerView with YouTube search results, one row per SearchVideoModel, showing the
 * title, channel name, an optional duration and a thumbnail. Rows read the caller's list by
 * position, and the item count follows its size. Taps on a row go back to the supplied listener
 * with that row's SearchResult.
 */
package com.hd.deebplayer.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.hd.deebplayer.R;
import com.hd.deebplayer.models.SearchVideoModel;

import java.util.List;

public class FullScreenVideoAdaptor extends RecyclerView.Adapter<FullScreenVideoAdaptor.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list is kept by reference, so later changes to it appear on the next bind.
     */
    private List<SearchVideoModel> originalData;
    private OnItemClickListener mOnItemClickListener;


    public FullScreenVideoAdaptor(Context context, List<SearchVideoModel> dataList, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.originalData = dataList;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, since RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_youtube_video, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SearchVideoModel videoModel = originalData.get(position);
        final SearchResult searchResult = videoModel.getSearchResult();
        String videoDuration = videoModel.getDuration();

        searchResult.getId().getVideoId();
        SearchResultSnippet snippet = searchResult.getSnippet();
        String videoTitle = snippet.getTitle();
        String videoCreator = snippet.getChannelTitle();
        String videoThumbUrl = snippet.getThumbnails().getHigh().getUrl();

        // Convert title if it is in HTML format
        String title = Html.fromHtml(videoTitle).toString();

        holder.tvVideoTitle.setText(title);
        holder.tvChannelName.setText(videoCreator);

        // Views are recycled, so hiding the field when there is no duration stops a duration from
        // another item showing; GONE also frees its space.
        if (!TextUtils.isEmpty(videoDuration)){
            holder.tvDuration.setText(videoDuration);
            holder.tvDuration.setVisibility(View.VISIBLE);
        } else {
            holder.tvDuration.setVisibility(View.GONE);
        }

        // If the thumbnail URL fails to load, the placeholder drawable is shown instead.
        Glide.with(mContext).load(videoThumbUrl)
                .centerCrop()
                .dontAnimate()
                .error(R.drawable.ic_empty_music2)
                .into(holder.imgAlbum);

        // The position is read at click time, so it reflects moves since binding. It can be -1 if
        // the row is being removed, while the captured searchResult stays the one bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(holder.getAdapterPosition(), searchResult);
            }
        });
    }


    @Override
    public int getItemCount() {
        return originalData.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVideoTitle, tvChannelName, tvDuration;
        private ImageView imgAlbum, imgPopupMenu;

        public ViewHolder(View itemView) {
            super(itemView);

            tvVideoTitle  = itemView.findViewById(R.id.tv_video_title);
            tvChannelName   = itemView.findViewById(R.id.tv_channel_name);
            tvDuration   = itemView.findViewById(R.id.tv_duration);
            imgAlbum = itemView.findViewById(R.id.image);
            imgPopupMenu = itemView.findViewById(R.id.popup_menu);

            // Every row in this adapter hides the popup-menu icon that comes with the layout.
            imgPopupMenu.setVisibility(View.GONE);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position, SearchResult searchResult);
    }
}
