// Stand-in for the maker's push SDK settings holder (com.yy.pushsvc.core.AppInfo), which no registry
// serves: the SDK's version, its server domain, the options the app set and the app version. Called
// members only.
package com.yy.pushsvc.core;

import android.content.Context;

public class AppInfo {
    public static final String WELLATO_APP_KEY = "yypush";
    /** The push server's domain (the hosts are "push-link." and "global-pushsdk." before it). */
    public static String httpsDNS = "example";
    private static final String YYPUSH_VERSION = "3.4.39";
    private static final AppInfo INSTANCE = new AppInfo();

    private volatile OptionConfig optConfig = new OptionConfig.Builder().build();
    private volatile String appVersion = "";
    private volatile String testIP = "";

    public static AppInfo instance() {
        return INSTANCE;
    }

    public static String getYYPushVersion() {
        return YYPUSH_VERSION;
    }

    public static int getYYPushVersionNo() {
        return 30439;
    }

    public static String getAppVersion() {
        return INSTANCE.appVersion;
    }

    /** The overseas build of the SDK: its server is the global one. */
    public static boolean isAbroad() {
        return true;
    }

    public OptionConfig getOptConfig() {
        return optConfig;
    }

    public void setOptConfig(OptionConfig config) {
        if (config != null) {
            optConfig = config;
        }
    }

    public String getTestIP() {
        return testIP;
    }

    public void setAppVersion(String version) {
        appVersion = version == null ? "" : version;
    }

    /** Where the SDK writes its log: the app's cache folder. */
    public String getLogConfig(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/pushlog";
    }
}
