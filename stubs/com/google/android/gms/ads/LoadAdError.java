// Stand-in for the Google Mobile Ads SDK (play-services-ads; ads are not rebuilt): a load failure.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
