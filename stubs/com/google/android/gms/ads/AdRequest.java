// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads, an ad service): an empty
// request built by its Builder. Written from the app's calls only.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
