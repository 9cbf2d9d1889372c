/*
 * Helpers that do not throw on null or malformed text. Blank means empty after trimming. Each
 * parser trims before parsing and maps blank or malformed text to a fixed fallback: 0 for numbers,
 * -1 for ids.
 */
package app.core.naming;

/**
 * Null-safe string checks and lenient number parsing (unparsable text gives 0).
 */
public final class StringUtil2 {

    private StringUtil2() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static int parseInt(String s) {
        if (isBlank(s)) {
            return 0;
        }
        try {
            // " 42 " parses as 42; "4.2" or a value beyond int range gives 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float parseFloat(String s) {
        if (isBlank(s)) {
            return 0f;
        }
        try {
            // Float.parseFloat accepts forms such as "1e3" and "NaN"; "abc" gives 0.
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** An id is a non-negative integer; anything else gives -1. */
    public static int parseId(String s) {
        if (isBlank(s)) {
            return -1;
        }
        try {
            int id = Integer.parseInt(s.trim());
            // "-5" parses but is not an id, so it becomes -1 like unparsable text; "0" stays 0.
            return id < 0 ? -1 : id;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
