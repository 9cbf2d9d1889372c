// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): a rewarded video ad that never fills.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends NoFillAd {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        noFill(config == null ? null : config.listener);
    }

    /** Nothing is loaded, so nothing is shown. */
    public boolean show() {
        return false;
    }

    public static class RewardedVideoLoadConfigBuilder {
        private AdListener listener;

        public RewardedVideoLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
