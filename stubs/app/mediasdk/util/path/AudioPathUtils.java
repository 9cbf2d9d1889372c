// Stand-in for the maker's media SDK path helper (AudioPathUtils), which no registry serves.
package app.mediasdk.util.path;

import java.io.File;

public final class AudioPathUtils {
    private AudioPathUtils() {
    }

    /** True when the path is null, blank, or names no existing non-empty file. */
    public static boolean isEmpty(String path) {
        if (path == null || path.trim().isEmpty()) return true;
        File f = new File(path);
        return !f.isFile() || f.length() == 0;
    }
}
