// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd (Google Mobile Ads, an ad
// service): the assets an ad row shows. The stand-in loader never makes one. Written from the
// app's calls only.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();
}
