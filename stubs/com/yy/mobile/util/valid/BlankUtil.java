// Stand-in for com.yy.mobile.util.valid.BlankUtil from the maker's "yy" mobile SDK, which no
// registry serves.
package com.yy.mobile.util.valid;

import java.util.Collection;
import java.util.Map;

public final class BlankUtil {

    private BlankUtil() {
    }

    /**
     * Null, "" and whitespace-only text are blank.
     */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBlank(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isBlank(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isBlank(Object[] a) {
        return a == null || a.length == 0;
    }
}
