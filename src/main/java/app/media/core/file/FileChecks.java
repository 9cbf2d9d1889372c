package app.media.core.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Small file checks shared by the camera, expression and detection code.
 */
public class FileChecks {

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isExisting(File file) {
        return exists(file);
    }

    /** A path that names an existing, readable file. */
    public static boolean isReadable(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /** Writes data to path; 0 on success, -1 on failure. */
    public static int saveBytes(String path, byte[] data) {
        if (path == null || data == null) {
            return -1;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
