// Stand-in for com.adjust.sdk.Adjust (Adjust attribution SDK, not served on Maven Central here; the real
// SDK sends sessions to Adjust's hosts). Keeps the config it is started with and the session state;
// sends nothing anywhere and never calls the attribution listener.
package com.adjust.sdk;

public final class Adjust {
    private static volatile AdjustConfig config;
    private static volatile boolean resumed;

    private Adjust() {}

    public static void onCreate(AdjustConfig adjustConfig) { config = adjustConfig; }

    public static void onResume() { resumed = true; }

    public static void onPause() { resumed = false; }

    public static boolean isEnabled() { return config != null; }

    public static boolean isResumed() { return resumed; }
}
