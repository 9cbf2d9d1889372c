// Stand-in for the Google Mobile Ads SDK (play-services-ads; ads are not rebuilt): initialisation does nothing and no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
