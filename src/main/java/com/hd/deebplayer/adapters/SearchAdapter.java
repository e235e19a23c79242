/*
 * Shows search results in a RecyclerView. Each entry of one untyped list is either a Song row or a
 * String section header, and getItemViewType picks the type per position. onCreateViewHolder
 * inflates the layout for that type, onBindViewHolder fills it in, and the shared ItemHolder looks
 * up every view id any row might use. Tapping a song row waits briefly, then replaces the play
 * queue with all device songs, reordered by getSongIds so the tapped song comes first, and opens
 * the now-playing screen. The row's popup menu acts on that single song.
 */
package com.hd.deebplayer.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.MusicPlayer;
import com.hd.deebplayer.R;
import com.hd.deebplayer.dataloaders.SongLoader;
import com.hd.deebplayer.dialogs.AddPlaylistDialog;
import com.hd.deebplayer.models.Album;
import com.hd.deebplayer.models.Artist;
import com.hd.deebplayer.models.Song;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.NavigationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SearchAdapter extends BaseSongAdapter<SearchAdapter.ItemHolder> {
    /**
     * The Activity serves as the Context for menus, song loading and playback. It is also cast to
     * AppCompatActivity for the playlist dialog, so it has to be one.
     */
    private Activity mContext;
    /**
     * Holds Song, Album, Artist or String entries side by side. The initial empty list keeps
     * getItemCount at 0 until updateSearchResults supplies results.
     */
    private List searchResults = Collections.emptyList();
    private List<Song> arraylist;

    public SearchAdapter(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public SearchAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 10 gets the header layout. Song rows (0) and every other type, including Album
        // (1), Artist (2) and unknown (3), get the song layout.
        switch (viewType) {
            case 0: // Songs
                View vs = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                return new ItemHolder(vs);
            case 10:// Heading Section
                View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_section_header, null);
                return new ItemHolder(vh);
            default:
                View vd = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                return new ItemHolder(vd);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        // Types other than 0 and 10 match no case, so their rows stay as inflated, with no text
        // set.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                Song song = (Song) searchResults.get(position);
                holder.title.setText(song.title);
                holder.songartist.setText(song.albumName);
                // The art URI is built from the song's album id. resetViewBeforeLoading clears a
                // recycled row's old art first, and a failed load shows the placeholder.
                ImageLoader.getInstance().displayImage(DeebUtils.getAlbumArtUri(song.albumId).toString(), holder.albumArt,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)//加载图片时会在内存中加载缓存
                                .cacheOnDisk(true)//加载图片时会在磁盘中加载缓存
                                .showImageOnFail(R.drawable.ic_empty_music2)//当连接失败的时候显示
                                .resetViewBeforeLoading(true)
                                .displayer(new FadeInBitmapDisplayer(400))//比如渐入的动画时间
                                .build());
                // The listener is set again on every bind, so the menu button of a reused holder
                // acts on this position.
                setOnPopupMenuListener(holder, position);
                break;
            case 10:
                holder.sectionHeader.setText((String) searchResults.get(position));
                break;
        }
    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * One holder class serves both layouts, so findViewById leaves null any field whose id the
         * inflated layout lacks, such as title in a header row or sectionHeader in a song row.
         */
        protected TextView title, songartist, albumsongcount, artisttitle; // Stores the item title
        protected TextView albumtitle, albumartist;
        protected ImageView albumArt, artistImage; // Stores the item thumbnail
        protected ImageView menu;
        protected TextView sectionHeader;

        public ItemHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.song_title);
            this.songartist = view.findViewById(R.id.song_artist);
            this.albumsongcount = view.findViewById(R.id.album_song_count);
            this.artisttitle = view.findViewById(R.id.artist_name);
            this.albumtitle = view.findViewById(R.id.album_title);
            this.albumartist = view.findViewById(R.id.album_artist);
            this.albumArt = view.findViewById(R.id.albumArt);
            this.artistImage = view.findViewById(R.id.artistImage);
            this.menu = view.findViewById(R.id.popup_menu);
            this.sectionHeader = view.findViewById(R.id.section_header);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getItemViewType() == 0) {
                // Playback is deferred by 100 ms through a Handler on the clicking thread's
                // looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The position is read when the runnable runs, not at the moment of the
                        // tap. It is -1 if the results changed or the row went meanwhile; then
                        // nothing plays.
                        if (getAdapterPosition() < 0)
                            return;
                        long[] id = {((Song) searchResults.get(getAdapterPosition())).id};
                        MusicPlayer.clearQueue();
                        MusicPlayer.addToQueue(mContext, getSongIds(id[0]), -1, DeebUtils.IdType.NA);
                        NavigationUtils.navigateToNowplaying(mContext, true);
                    }
                }, 100);
            }
        }
    }

    private void setOnPopupMenuListener(final SearchAdapter.ItemHolder holder, final int position) {
        // Creating a Popup Menu
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // position is the value captured at bind time, not re-read on click. The
                        // single id is wrapped in an array because the MusicPlayer calls take id
                        // arrays.
                        final long[] id = {((Song) searchResults.get(position)).id};
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Play starts only this one song, at index 0 of the single-id
                                // array, whereas a row tap queues every song.
                                MusicPlayer.playAll(mContext, id, 0, -1, DeebUtils.IdType.NA, false);
                                break;
                            case R.id.popup_song_addto_queue:
                                MusicPlayer.addToQueue(mContext, id, -1, DeebUtils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_playlist:

                                DialogFragment addPlaylistDialogFragment = AddPlaylistDialog.newInstance((Song) searchResults.get(position));
                                // The cast requires mContext to be an AppCompatActivity; any other
                                // Activity throws ClassCastException here.
                                addPlaylistDialogFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");

                                break;
                            case R.id.popup_song_play_next:
                                MusicPlayer.playNext(mContext, id, -1, DeebUtils.IdType.NA);
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_song);
                // The shared popup_song menu also has delete and share entries, which search
                // results hide.
                popupMenu.getMenu().findItem(R.id.popup_song_delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.popup_song_share).setVisible(false);
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order. An entry matching none of the four classes, including null,
        // gets type 3.
        if (searchResults.get(position) instanceof Song) {
            return 0;
        } else if (searchResults.get(position) instanceof Album) {
            return 1;
        } else if (searchResults.get(position) instanceof Artist) {
            return 2;
        } else if (searchResults.get(position) instanceof String) {
            return 10;
        } else {
            return 3;
        }
    }

    // Updating Adapter search Results
    public void updateSearchResults(List searchResults) {
        // The list is stored by reference, not copied, and no notify call is made here, so the
        // RecyclerView shows the new results only after a separate notify.
        this.searchResults = searchResults;
    }

    // All song ids, with the given song moved to the front
    public long[] getSongIds(long firstSongId) {
        // Example: loaded ids [5, 8, 3] with firstSongId 3 give index 2. Removing it leaves [5,
        // 8], and inserting at 0 returns [3, 5, 8].
        List<Song> list = SongLoader.getAllSongs(mContext);
        long[] ret = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i).id;
        }


        // firstSongId has to be among the loaded songs: indexOf returns -1 otherwise, and
        // ArrayUtils.remove throws for that index.
        final int firstSongPosition = ArrayUtils.indexOf(ret, firstSongId);

        ret = ArrayUtils.remove(ret, firstSongPosition);

        ret = ArrayUtils.add(ret, 0, firstSongId);
        return ret;
    }
}
