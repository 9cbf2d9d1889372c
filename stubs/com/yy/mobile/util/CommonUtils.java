// Stand-in for com.yy.mobile.util.CommonUtils from the maker's "yy" mobile SDK, which no registry
// serves: the double-click guard, a per-request trace id and the server environment name
// (kept in CommonPref under "PREF_SERVER_ENV": "product" unless set, "pre" for the pre-release hosts).
package com.yy.mobile.util;

import android.os.SystemClock;

import com.yy.mobile.util.pref.CommonPref;

import java.util.UUID;

public final class CommonUtils {

    public static final String KEY_SERVER_ENV = "PREF_SERVER_ENV";
    public static final String ENV_PRODUCT = "product";
    public static final String ENV_PRE = "pre";

    private static long lastClickTime;

    private CommonUtils() {
    }

    /**
     * True when the previous accepted click was less than {@code interval} ms ago; otherwise
     * remembers this click and returns false.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime >= 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** A fresh trace id (32 hex digits) for one request. */
    public static String getCommonTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getServerEnv() {
        String env = CommonPref.instance().getString(KEY_SERVER_ENV, ENV_PRODUCT);
        return env == null || env.isEmpty() ? ENV_PRODUCT : env;
    }

    public static boolean isEnvProductPre() {
        return ENV_PRE.equals(getServerEnv());
    }
}
