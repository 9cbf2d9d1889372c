// Stand-in for the Google Mobile Ads SDK (play-services-ads; ads are not rebuilt): callback of full-screen ad loads.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
