// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads, an ad service): a
// full-screen ad that never loads, so isLoaded() stays false and callers go on without it. Written
// from the app's calls only.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads nothing: the stand-in has no ads. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Nothing to show. */
    public void show() {
    }
}
