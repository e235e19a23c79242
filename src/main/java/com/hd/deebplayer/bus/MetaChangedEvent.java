package com.hd.deebplayer.bus;

/**
 * Posted on the EventBus when MusicService starts playing a song, so that the Songs list redraws
 * its playing mark through SongsListAdapter.notifyMetaChanged().
 */
public class MetaChangedEvent {
}
