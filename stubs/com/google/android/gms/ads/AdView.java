// Stand-in for the Google Mobile Ads SDK (play-services-ads; ads are not rebuilt): a banner view that never fills:
// loadAd reports no fill to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        final AdListener l = adListener;
        if (l != null) {
            NoFill.post(() -> l.onAdFailedToLoad(NoFill.error()));
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
