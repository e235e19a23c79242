package com.hd.deebplayer.bus;

/**
 * Posted on the EventBus when the device is locked (true) or unlocked (false). The popup video
 * player stops itself on a lock.
 */
public class LockEvent {

    private final boolean lock;

    public LockEvent(boolean lock) {
        this.lock = lock;
    }

    public boolean isLock() {
        return lock;
    }
}
