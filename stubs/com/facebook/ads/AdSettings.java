// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): SDK settings.
package com.facebook.ads;

public final class AdSettings {
    private static boolean testMode;

    private AdSettings() {
    }

    public static void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }
}
