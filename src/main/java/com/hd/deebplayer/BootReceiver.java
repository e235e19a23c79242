/*
 * Starts MediaObserverService on every broadcast it receives, whatever the intent's action, so the
 * service registers its media observers.
 */
package com.hd.deebplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mediaService = new Intent(context, MediaObserverService.class);
        context.startService(mediaService);
    }
}
