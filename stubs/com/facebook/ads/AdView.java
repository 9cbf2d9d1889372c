// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): a banner view that never fills.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final NoFillAd unit;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        unit = new NoFillAd(placementId) { };
    }

    @Override
    public String getPlacementId() {
        return unit.getPlacementId();
    }

    @Override
    public void destroy() {
        unit.destroy();
    }

    @Override
    public boolean isAdInvalidated() {
        return unit.isAdInvalidated();
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd() {
        loadAd(null);
    }

    /**
     * Loads nothing: unlike the Audience Network SDK, which requests a banner that may load, this
     * only posts NO_FILL to the listener on the main looper.
     */
    public void loadAd(NoFillAd.LoadConfig config) {
        if (config != null && config.listener != null) {
            final AdListener l = config.listener;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> l.onError(this, AdError.NO_FILL));
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public NoFillAd.LoadConfig build() {
            return new NoFillAd.LoadConfig(listener);
        }
    }
}
