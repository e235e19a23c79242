// Stand-in for com.google.android.gms.ads.formats.NativeAd (Google Mobile Ads, an ad service):
// only its Image asset type, which the ad rows read. Written from the app's calls only.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
