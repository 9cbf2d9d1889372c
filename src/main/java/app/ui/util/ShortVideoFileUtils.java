package app.ui.util;

import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import java.io.File;

/**
 * Adds directory checks to FileUtil. It can ensure one directory level exists and test whether a
 * directory exists, is empty, or has a direct child whose name contains or equals a string. Each
 * method catches Throwable and logs it. The fallback is false, except in isDirEmptyOrMissing,
 * which gives true.
 */
public class ShortVideoFileUtils extends FileUtil {
    public static boolean ensureDirectory(String path) {
        try {
            File f = new File(path);
            if (f.exists()) {
                if (f.isDirectory()) {
                    return true;
                }
                // An existing non-directory is removed with FileUtil.delete so that mkdir can take
                // the path.
                delete(f);
            }
            // mkdir creates only the last level, so a missing parent gives false.
            boolean created = f.mkdir();
            // Returns the result of mkdir.
            return created;
        } catch (Throwable t) {
            MLog.error("ShortVideoFileUtils", "[checkCreateFile] throwable=" + t);
        }
        return false;
    }


    /**
     * Matches the substring anywhere in direct child names, so "mp4" matches both "a.mp4" and
     * "mp4cache"; subfolders are not searched.
     */
    public static boolean hasChildContaining(File file, String subStr) {
        try {
            if (file == null || !file.exists() || !file.isDirectory()) {
                return false;
            }

            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return false;
            }

            for (File f : files) {
                if (f.getName().contains(subStr)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            MLog.error("ShortVideoFileUtils", "[hasDirectChildSuffixFile] throwable=" + t);
        }
        return false;
    }


    /**
     * Returns false for null, missing or non-directory input, and on any exception.
     */
    public static boolean isDirectoryExists(File file) {
        try {
            if (file == null ||
                    !file.exists() ||
                    !file.isDirectory()) {
                // 目录不存在
                return false;
            }
            return true;
        } catch (Throwable t) {
            MLog.error("ShortVideoFileUtils", "[isDirExsit] throwable=" + t);
        }
        return false;
    }

    /**
     * Returns true for a missing path, a non-directory, an empty or unlistable directory, and on
     * any exception, including the NullPointerException from a null path.
     */
    public static boolean isDirEmptyOrMissing(String path) {
        try {
            File dir = new File(path);
            if (isDirectoryExists(dir)) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    // 目录存在且不为空
                    return false;
                }
            }
        } catch (Throwable t) {
            MLog.error("ShortVideoFileUtils", "[isDirContainFile] throwable=" + t);
            // 有异常，认为文件不存在
        }
        return true;
    }

    /**
     * Uses an exact, case-sensitive match against direct child names only.
     */
    public static boolean isDirContainFile(File file, String fileName) {
        try {
            if (file == null || !file.exists() || !file.isDirectory()) {
                return false;
            }

            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return false;
            }

            for (File f : files) {
                if (f.getName().equals(fileName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            MLog.error("ShortVideoFileUtils", "[hasDirectChildSuffixFile] throwable=" + t);
        }
        return false;
    }
}
