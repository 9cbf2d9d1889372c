// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): a native ad that never fills; its
// assets are empty.
package com.facebook.ads;

public abstract class NativeAdBase extends NoFillAd {
    public enum MediaCacheFlag {
        NONE,
        ALL
    }

    protected NativeAdBase(String placementId) {
        super(placementId);
    }

    public NativeLoadConfigBuilder buildLoadAdConfig() {
        return new NativeLoadConfigBuilder();
    }

    public void loadAd() {
        loadAd(null);
    }

    /**
     * Unlike the SDK, which requests an ad and then fills the text getters below, this only posts
     * NO_FILL, so those getters stay null and hasCallToAction false.
     */
    public void loadAd(LoadConfig config) {
        noFill(config == null ? null : config.listener);
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public String getAdHeadline() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public void unregisterView() {
    }

    public static class NativeLoadConfigBuilder {
        private AdListener listener;

        public NativeLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
