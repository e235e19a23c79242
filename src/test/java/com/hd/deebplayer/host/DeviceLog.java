package com.hd.deebplayer.host;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** Log as on a device, where a null message throws. */
@Implements(Log.class)
public class DeviceLog extends ShadowLog {
    @Implementation
    protected static int e(String tag, String msg) {
        if (msg == null) {
            throw new NullPointerException("println needs a message");
        }
        return ShadowLog.e(tag, msg);
    }
}
