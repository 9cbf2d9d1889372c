// Stand-in for com.adjust.sdk.AdjustConfig (Adjust SDK, not served): holds the settings start-up gives it.
package com.adjust.sdk;

import android.content.Context;

/**
 * Stores the given settings only; unlike Adjust's class, the constructor validates neither app
 * token nor environment.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;
    public LogLevel logLevel = LogLevel.INFO;
    public boolean sendInBackground;
    public boolean needsCost;
    public OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel level) { this.logLevel = level; }

    public void setSendInBackground(boolean enabled) { this.sendInBackground = enabled; }

    public void setNeedsCost(boolean needsCost) { this.needsCost = needsCost; }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
