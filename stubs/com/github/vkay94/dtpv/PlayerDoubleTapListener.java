// Stand-in for com.github.vkay94.dtpv.PlayerDoubleTapListener (DoubleTapPlayerView library, not
// served): what DoubleTapPlayerView tells its listener about a double tap. Written from the app's
// calls only.
package com.github.vkay94.dtpv;

public interface PlayerDoubleTapListener {

    void onDoubleTapStarted(float posX, float posY);

    void onDoubleTapProgressUp(float posX, float posY);
}
