// Stand-in for com.yy.mobile.util.BasicFileUtils of the YY mobile base SDK (not served by any registry):
// the file helpers the app calls.
package com.yy.mobile.util;

import java.io.File;

public class BasicFileUtils {

    public static boolean isFileExisted(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** Deletes the directory (or file) and everything in it; a missing path is a no-op. */
    public static void removeDir(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
