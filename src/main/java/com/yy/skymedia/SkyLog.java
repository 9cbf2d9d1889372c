package com.yy.skymedia;

import android.util.Log;

/**
 * The media SDK's log front: forwards to android.util.Log under the SDK's tag, or to the callback the
 * app sets, for messages at or above the level the app sets (android.util.Log levels).
 */
public final class SkyLog {
    /** Receives the SDK's log lines, one method a level. */
    public interface OnLogCallback {
        void onVerboseLog(String tag, String msg);

        void onDebugLog(String tag, String msg);

        void onInfoLog(String tag, String msg);

        void onWarnLog(String tag, String msg);

        void onErrorLog(String tag, String msg);
    }

    private static int level = Log.VERBOSE;
    private static OnLogCallback callback;

    private SkyLog() {
    }

    public static void setLevel(int level) {
        SkyLog.level = level;
    }

    public static void setOnLogCallback(OnLogCallback callback) {
        SkyLog.callback = callback;
    }

    public static void debug(String tag, String msg) {
        if (level > Log.DEBUG) return;
        if (callback != null) callback.onDebugLog(tag, msg); else Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (level > Log.INFO) return;
        if (callback != null) callback.onInfoLog(tag, msg); else Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (level > Log.WARN) return;
        if (callback != null) callback.onWarnLog(tag, msg); else Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (callback != null) callback.onErrorLog(tag, msg); else Log.e(tag, msg);
    }
}
