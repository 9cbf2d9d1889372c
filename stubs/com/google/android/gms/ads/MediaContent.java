// Stand-in for the Google Mobile Ads SDK (play-services-ads; ads are not rebuilt): the media of a native ad.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();

    boolean hasVideoContent();
}
