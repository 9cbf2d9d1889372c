// Stand-in for com.yy.mobile.util.StringUtils of the YY mobile utility SDK (not served by any
// registry): emptiness checks and number parsing that answer a default instead of throwing.
package com.yy.mobile.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEmptyString(CharSequence s) {
        return isNullOrEmpty(s) || "null".equalsIgnoreCase(s.toString().trim());
    }

    public static int safeParseInt(String s) {
        return safeParseInt(s, 0);
    }

    public static int safeParseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float safeParseFloat(String s) {
        return safeParseFloat(s, 0f);
    }

    public static float safeParseFloat(String s, float def) {
        try {
            return s == null ? def : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
