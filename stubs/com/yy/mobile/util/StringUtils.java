// Stand-in for com.yy.mobile.util.StringUtils from the maker's "yy" mobile SDK, which no registry
// serves: the emptiness checks and lenient number parsing its callers use.
package com.yy.mobile.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null or "" is empty. Boxed, as the callers unbox it with booleanValue().
     */
    public static Boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyString(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null, "", blank text and the text "null" all count as empty.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * The trimmed text as an int; 0 for null or text that is not a number (a decimal is truncated).
     */
    public static int safeParseInt(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.trim();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(t);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /**
     * The trimmed text as a float; 0 for null or text that is not a number.
     */
    public static float safeParseFloat(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static int safeParseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float safeParseFloat(String s, float def) {
        try {
            return s == null ? def : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
