package com.hd.deebplayer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hd.deebplayer.bus.LockEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the screen turning off and on and posts it on the EventBus as a LockEvent, so the popup
 * player can stop when the device locks. The screen broadcasts reach only receivers registered in
 * code, hence the register and unregister calls.
 */
public class WatcherReceiver extends BroadcastReceiver {

    public void registerHomeKeyReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(this, filter);
    }

    public void unregisterHomeKeyReceiver(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Not registered: nothing to undo.
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            EventBus.getDefault().post(new LockEvent(true));
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            EventBus.getDefault().post(new LockEvent(false));
        }
    }
}
