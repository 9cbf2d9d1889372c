package app.video.main.camera.edit.record.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pause points of a recording (where one clip ends and the next begins), kept in the draft as
 * a comma-separated list of times in ms.
 */
public final class BreakPointUtil {

    private BreakPointUtil() {
    }

    /** "1200,3400" gives [1200, 3400]; empty or malformed entries are skipped. */
    public static List<Integer> parseBreakPoints(String times) {
        List<Integer> points = new ArrayList<>();
        if (times == null || times.trim().isEmpty()) {
            return points;
        }
        for (String part : times.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            try {
                points.add((int) Double.parseDouble(s));
            } catch (NumberFormatException ignored) {
            }
        }
        return points;
    }

    public static String toString(List<Integer> points) {
        StringBuilder sb = new StringBuilder();
        for (Integer p : points) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
