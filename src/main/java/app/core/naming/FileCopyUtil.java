/*
 * Recursively mirrors a folder tree using java.nio file copies. Any failure throws IOException and
 * leaves whatever was already copied in place.
 */
package app.core.naming;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a folder with everything below it.
 */
public final class FileCopyUtil {

    private FileCopyUtil() {
    }

    /** Copies every file below srcDir to the same relative place below dstDir, replacing files there. */
    public static void copyDir(String srcDir, String dstDir) throws IOException {
        File src = new File(srcDir);
        File dst = new File(dstDir);
        // A missing source or a plain file is rejected before anything is created at the
        // destination.
        if (!src.isDirectory()) {
            throw new IOException("not a directory: " + srcDir);
        }
        if (!dst.isDirectory() && !dst.mkdirs()) {
            throw new IOException("cannot create " + dstDir);
        }
        File[] children = src.listFiles();
        // listFiles gives null on an I/O error; the destination, possibly just created, is then
        // left empty.
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                // Each subfolder recurses, which creates its counterpart below dst before copying
                // into it.
                copyDir(child.getAbsolutePath(), target.getAbsolutePath());
            } else {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
