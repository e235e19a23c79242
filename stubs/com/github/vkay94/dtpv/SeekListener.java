// Stand-in for com.github.vkay94.dtpv.SeekListener (DoubleTapPlayerView library, not served): told
// when a double-tap seek hits the start or the end of the video. Written from the app's calls only.
package com.github.vkay94.dtpv;

public interface SeekListener {

    void onVideoStartReached();

    void onVideoEndReached();
}
