// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, an ad service): ad event
// callbacks, all empty by default. Written from the app's calls only.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
