// Stand-in for com.yy.mobile.util.FileUtil from the maker's "yy" mobile SDK, which no registry
// serves: the file checks, deletes, renames, text reads/writes and zip extraction its callers use.
package com.yy.mobile.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    protected FileUtil() {
    }

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * True when the path is no directory or a directory without entries.
     */
    public static boolean isDirEmpty(String path) {
        if (path == null || path.length() == 0) {
            return true;
        }
        File dir = new File(path);
        String[] names = dir.isDirectory() ? dir.list() : null;
        return names == null || names.length == 0;
    }

    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // closing is best effort
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return path != null && path.length() > 0 && delete(new File(path));
    }

    public static void delete(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            delete(path);
        }
    }

    /**
     * Deletes the directory and everything in it.
     */
    public static boolean deleteDir(String path) {
        return delete(path);
    }

    /**
     * Moves the file to the new path, replacing what is there.
     */
    public static boolean rename(File file, String newPath) {
        if (file == null || !file.exists() || newPath == null) {
            return false;
        }
        File target = new File(newPath);
        if (target.exists()) {
            delete(target);
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.renameTo(target);
    }

    /**
     * Creates the file (and its parent directories) when it does not exist yet; null when that
     * fails.
     */
    public static File createNewFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            safeClose(in);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file's content.
     */
    public static void writeFile(String content, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file, false);
        try {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } finally {
            safeClose(out);
        }
    }

    public static File[] unzip(String zipPath, String targetDir, String prefix) throws IOException {
        return unzip(new File(zipPath), targetDir, prefix);
    }

    /**
     * Extracts the zip into targetDir and returns the files written. Only entries whose names
     * start with prefix are extracted ("" or null: all). Entries that would land outside
     * targetDir are refused.
     */
    public static File[] unzip(File zipFile, String targetDir, String prefix) throws IOException {
        File root = new File(targetDir);
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        String rootPath = root.getCanonicalPath() + File.separator;
        List<File> written = new ArrayList<>();
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                String name = entry.getName();
                if (prefix != null && prefix.length() > 0 && !name.startsWith(prefix)) {
                    continue;
                }
                File out = new File(root, name);
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside target dir: " + name);
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    safeClose(os);
                }
                written.add(out);
            }
        } finally {
            safeClose(zin);
        }
        return written.toArray(new File[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }
}
