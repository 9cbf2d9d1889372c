/*
 * Static file helpers built on a few private primitives: makeParent creates a missing parent
 * folder, copy moves bytes through an 8 KB buffer, and readAll gathers a stream into memory. The
 * public writers, readers and copiers catch IOException and answer false, null or -1. writeFile
 * instead lets the exception escape for writeBytes to convert. Both unzip entry points open a
 * stream and share unzipStream, which checks each entry against the canonical target folder.
 */
package app.core.naming;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: saving bitmaps, writing and reading files, copying, deleting folders and unzipping
 * (files, assets). Zip entries that would land outside the target folder are skipped.
 */
public final class BitmapFileWriter {

    private BitmapFileWriter() {
    }

    /** Compresses the bitmap into path (parent folders are created); true when written. */
    public static boolean write(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        // A null bitmap or path fails before any folder is created.
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        makeParent(file);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // The result is compress's own answer. The finally then flushes and closes the
            // buffered stream, ignoring any IOException raised there.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Same arguments and result as write.
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        return write(bitmap, path, format, quality);
    }

    /** Writes bytes into file (appending when append); makeParent creates missing folders. */
    public static boolean writeBytes(File file, byte[] data, boolean append, boolean makeParent) {
        try {
            // Any IOException from creating or writing the file turns into false.
            writeFile(file, data, append, makeParent);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeBytes(String path, byte[] data, boolean append, boolean makeParent) {
        // A null path gives false without touching the disk.
        return path != null && writeBytes(new File(path), data, append, makeParent);
    }

    public static void writeFile(File file, byte[] data, boolean append, boolean makeParent) throws IOException {
        if (makeParent) {
            makeParent(file);
        }
        // With null data the file is still opened, which creates it or, when not appending,
        // truncates it to empty.
        try (OutputStream out = new FileOutputStream(file, append)) {
            if (data != null) {
                out.write(data);
            }
        }
    }

    /** The file's content as UTF-8 text, or null when it can't be read. */
    public static String readString(String path) {
        // A missing path or a directory gives null before any stream opens, since isFileExists
        // accepts only a plain file.
        if (!isFileExists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            // The whole file is read into memory by readAll before being decoded.
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFile(File src, File dst) {
        // Only a regular source file is copied; a directory or a missing source gives false.
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        makeParent(dst);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String src, String dst) {
        return src != null && dst != null && copyFile(new File(src), new File(dst));
    }

    /** Deletes the folder's content, and the folder itself when deleteSelf. */
    public static boolean deleteDir(String path, boolean deleteSelf) {
        return path != null && deleteDir(new File(path), deleteSelf);
    }

    public static boolean deleteDir(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles gives null for a non-folder or on an I/O error, in which case no children are
        // touched.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Depth-first: each subfolder is emptied and then removed; file deletions
                    // ignore their results.
                    deleteDir(child, true);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    child.delete();
                }
            }
        }
        // With deleteSelf false the result is true whenever the folder existed. With deleteSelf
        // true it is whether the folder itself was removed, which fails if any child could not be
        // deleted.
        return !deleteSelf || dir.delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isReadableFile(String path) {
        return isFileExists(path) && new File(path).canRead();
    }

    /** Creates the folder path (or, when the last part is a file name and !isDir, its parent). */
    public static boolean makeDirs(String path, boolean isDir) {
        if (path == null) {
            return false;
        }
        // For "a/b/c.txt" with isDir false this targets "a/b". A path with no parent gives null
        // and false.
        File dir = isDir ? new File(path) : new File(path).getParentFile();
        // An existing folder counts as success, so repeated calls keep returning true.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static String getCacheRootPath(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache is then used.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /** Unpacks the zip file into dir; the number of files written, 0 or less on failure. */
    public static int unzip(String zipPath, String dir) {
        // A missing zip file or a null dir gives -1 without reading anything.
        if (!isFileExists(zipPath) || dir == null) {
            return -1;
        }
        try (InputStream in = new FileInputStream(zipPath)) {
            return unzipStream(in, dir);
        } catch (IOException e) {
            return -1;
        }
    }

    public static int unzipToDir(String zipPath, String dir) {
        return unzip(zipPath, dir);
    }

    /** Unpacks the asset zip assetName into dir; the number of files written, -1 on failure. */
    public static int unzipAsset(Context context, String assetName, String dir) {
        // An asset name that cannot be opened gives -1.
        try (InputStream in = context.getAssets().open(assetName)) {
            return unzipStream(in, dir);
        } catch (IOException e) {
            return -1;
        }
    }

    public static int copyAssetsAndUnZip(Context context, String assetName, String dir) {
        return unzipAsset(context, assetName, dir);
    }

    private static int unzipStream(InputStream raw, String dir) throws IOException {
        File target = new File(dir);
        // A target that is neither an existing folder nor creatable gives -1 before the stream is
        // read.
        if (!target.isDirectory() && !target.mkdirs()) {
            return -1;
        }
        // The trailing separator stops a sibling such as "/data/out2" from passing a prefix check
        // against "/data/out".
        String root = target.getCanonicalPath() + File.separator;
        int count = 0;
        try (ZipInputStream zin = new ZipInputStream(raw)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // An entry such as "../x" resolves outside root after canonicalisation; it is
                // skipped and not counted.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                // Directory entries are created but not counted, so an archive holding only
                // folders returns 0.
                if (entry.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    out.mkdirs();
                    continue;
                }
                makeParent(out);
                try (OutputStream os = new FileOutputStream(out)) {
                    // copy reads from zin until the current entry ends, because ZipInputStream
                    // reports an entry's end as -1.
                    copy(zin, os);
                }
                count++;
            }
        }
        return count;
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        // The mkdirs result is ignored; a failure surfaces when the file stream is opened.
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        return bos.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // With a non-empty buffer, read returns at least one byte or -1, so the loop ends only at
        // end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
