package app.core.common.util;

/**
 * String checks used by the record screen.
 */
public class StringUtil {

    /**
     * A value is valid when it holds at least one non-blank character and is not the text "null".
     */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0 && !"null".equalsIgnoreCase(s.trim());
    }
}
