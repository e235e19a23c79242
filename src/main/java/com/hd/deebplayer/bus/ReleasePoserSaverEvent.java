package com.hd.deebplayer.bus;

/**
 * Posted on the EventBus when PowerSaverActivity is left, so that whoever started the power saver
 * can restore its normal state. It carries no data.
 */
public class ReleasePoserSaverEvent {

    public ReleasePoserSaverEvent() {
    }
}
