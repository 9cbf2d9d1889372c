/*
 * Sends HTTP-layer messages to MLog under one tag. Debug lines appear only while the volatile
 * switch is on; errors are always logged, with the throwable's text appended.
 */
package com.yy.mobile.http;

import com.yy.mobile.util.log.MLog;

/** Log of the HTTP layer; debug lines only when debugging is on. */
public final class HttpLog {
    private static final String TAG = "HttpLog";
    private static volatile boolean debug;

    private HttpLog() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String format, Object... args) {
        if (debug) {
            MLog.debug(TAG, "%s", format(format, args));
        }
    }

    public static void e(Throwable t, String format, Object... args) {
        MLog.error(TAG, "%s", format(format, args) + (t == null ? "" : " " + t));
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is returned as given, so a literal % cannot fail; a
        // mismatched format also falls back to the raw text.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
