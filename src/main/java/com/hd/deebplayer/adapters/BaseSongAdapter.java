package com.hd.deebplayer.adapters;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.MusicPlayer;
import com.hd.deebplayer.models.Song;
import com.hd.deebplayer.utils.DeebUtils;
import com.hd.deebplayer.utils.NavigationUtils;

import java.util.List;

/**
 * Base of the adapters that list songs. It starts playback of a list through MusicPlayer and
 * gives DeebUtils' delete dialog a way to take a row out (removeSongAt, updateDataSet), which the
 * subclasses that own a list override.
 */
public abstract class BaseSongAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    /**
     * Replaces the queue with list and plays it from position. When navigateNowPlaying is true the
     * now-playing screen (the Songs tab of MainActivity) is opened afterwards. currentSong is the
     * song at position; MusicPlayer only needs the ids.
     */
    public void playAll(final Activity context, final long[] list, int position,
                        final long sourceId, final DeebUtils.IdType sourceType,
                        boolean forceShuffle, final Song currentSong, boolean navigateNowPlaying) {
        MusicPlayer.playAll(context, list, position, sourceId, sourceType, forceShuffle);
        if (navigateNowPlaying) {
            NavigationUtils.navigateToNowplaying(context, true);
        }
    }

    public void removeSongAt(int position) {
    }

    public void updateDataSet(List arraylist) {
    }
}
