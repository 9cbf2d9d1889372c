// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): common base of the stand-in ad units:
// every load reports NO_FILL to the listener on the main thread, so no ad is ever loaded.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class NoFillAd implements Ad {
    private final String placementId;
    private boolean destroyed;

    protected NoFillAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean isAdLoaded() {
        return false;
    }

    protected void noFill(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, AdError.NO_FILL));
        }
    }

    /** A load configuration: the listener to answer. */
    public static class LoadConfig {
        final AdListener listener;

        LoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
