// Stand-in for com.google.android.gms.internal.ads.zzaeh (Google Mobile Ads' internal native ad
// class, an ad service): empty, because VideosAdapter only tests list elements against it.
package com.google.android.gms.internal.ads;

public class zzaeh {
}
