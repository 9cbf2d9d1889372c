// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): native ad callbacks.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
