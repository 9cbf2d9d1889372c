package app.core.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import tv.athena.util.RuntimeInfo;

/**
 * Text length limits (an ASCII character is one unit, any other character two), the
 * "yyyy-MM-dd HH:mm:ss" date parse used by the time pickers, and the app's root folder for snapshots.
 */
public final class TextLimitUtils {
    private TextLimitUtils() {
    }

    private static int units(char c) {
        return c < 0x80 ? 1 : 2;
    }

    public static int countUnits(String text) {
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            n += units(text.charAt(i));
        }
        return n;
    }

    /** The longest prefix of text within maxUnits units. */
    public static String truncate(String text, int maxUnits) {
        if (text == null) return null;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            n += units(text.charAt(i));
            if (n > maxUnits) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, or -1 when it does not parse. */
    public static long parseDateTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    public static String getRootDir() {
        File dir = RuntimeInfo.getAppContext().getExternalFilesDir(null);
        if (dir == null) dir = RuntimeInfo.getAppContext().getFilesDir();
        return dir.getAbsolutePath();
    }
}
