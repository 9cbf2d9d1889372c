package app.common.utils.lang;

/**
 * String checks of the editor code.
 */
public final class StringUtils2 {
    private StringUtils2() {
    }

    /** Null or "" is empty. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
