/*
 * Wraps one row of a RecyclerView that shows a native ad. The constructor finds the ad view inside
 * the row and registers each of its asset child views with it. Later code then fills those views
 * and the ad through getAdView.
 */
package com.hd.deebplayer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdViewHolder extends RecyclerView.ViewHolder {
    private UnifiedNativeAdView adView;

    public UnifiedNativeAdView getAdView() {
        return adView;
    }

    public AdViewHolder(View view) {
        super(view);
        // The row layout must contain ad_view, because the asset lookups below search only inside
        // it.
        adView = view.findViewById(R.id.ad_view);

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }
}
