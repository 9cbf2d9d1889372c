package app.common.util.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * One analytics back end (Firebase, AppsFlyer, ...). StatsReporter hands every event to each
 * registered reporter.
 */
public interface AnalyticsReporter {

    void reportEvent(String key, String content);

    void reportEventWithMap(String key, String content, HashMap<String, String> eventMap);

    void reportEventWithContext(Context context, String key, String content);

    void onEvent(String key);

    void onResume(Context context);

    void onPause(Context context);
}
