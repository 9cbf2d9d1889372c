package com.yy.skymedia;

import android.util.Log;

/** The media SDK's log front: forwards to android.util.Log under the SDK's tag. */
public final class SkyLog {
    private SkyLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
