/*
 * Binds playlists as cards with a name and a pluralised song count. A tapped card starts
 * PlaylistDetailActivity in audio mode. The list is set in the constructor and replaced by
 * updateDataSet, and each tap reads whichever list is current at that moment.
 */
package com.hd.deebplayer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.R;
import com.hd.deebplayer.activities.PlaylistDetailActivity;
import com.hd.deebplayer.models.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows audio playlists as cards with their name and song count. Tapping one opens its songs in
 * PlaylistDetailActivity.
 */
public class PlaylistShowAutoAdapter extends RecyclerView.Adapter<PlaylistShowAutoAdapter.ItemHolder> {

    private Activity mContext;
    private List<Playlist> arraylist;

    public PlaylistShowAutoAdapter(Activity context, List<Playlist> arraylist) {
        this.mContext = context;
        // The caller's list itself is kept. A null list becomes empty so that getItemCount returns
        // 0.
        this.arraylist = arraylist != null ? arraylist : new ArrayList<Playlist>();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_auto, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Playlist playlist = arraylist.get(position);
        holder.name.setText(playlist.name);
        // songCount is passed twice: once to pick the plural form and once as the format argument.
        // For example, 1 selects the singular string and fills in 1.
        holder.songCount.setText(mContext.getResources().getQuantityString(R.plurals.playlists_song_count,
                playlist.songCount, playlist.songCount));
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    /**
     * The rows are copied into a new list, so a caller may pass the list this adapter already
     * holds.
     */
    public void updateDataSet(List<Playlist> arraylist) {
        // A null argument empties the list.
        this.arraylist = arraylist != null ? new ArrayList<>(arraylist) : new ArrayList<Playlist>();
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView name;
        protected TextView songCount;

        public ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.playlist_name);
            songCount = itemView.findViewById(R.id.playlist_song_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A row being removed, or a data reset, gives no position, and the tap is then
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Playlist playlist = arraylist.get(position);
            Intent intent = new Intent(mContext, PlaylistDetailActivity.class);
            // This extra is what selects audio mode in PlaylistDetailActivity. The name becomes
            // that screen's toolbar title.
            intent.putExtra(PlaylistDetailActivity.EXTRA_AUDIO_PLAYLIST_ID, playlist.id);
            intent.putExtra(PlaylistDetailActivity.EXTRA_TITLE, playlist.name);
            mContext.startActivity(intent);
        }
    }
}
