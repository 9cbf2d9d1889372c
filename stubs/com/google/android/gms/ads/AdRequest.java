// Stand-in for the Google Mobile Ads SDK (play-services-ads; ads are not rebuilt): an ad request (carries nothing here).
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
