// Stand-in for com.yy.mobile.util.TelephonyUtils of the maker's "yy" mobile SDK (not served by any
// registry): SIM questions answered from Android's TelephonyManager.
package com.yy.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtils {
    private TelephonyUtils() {}

    /** The SIM's ISO country code (lower case, e.g. "us"), or "" when there is none. */
    public static String getSimCountry(Context context) {
        if (context == null) return "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso;
    }

    /** The SIM operator's MCC+MNC code (e.g. "310260"), or "" when there is none. */
    public static String getSimOperator(Context context) {
        if (context == null) return "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }
}
