/*
 * Static helpers for deleting files or whole directory trees and for measuring and formatting disk
 * usage. deleteRecursive walks depth first, removing files through deleteFile and each directory
 * after its contents. getPathSize picks getDirSize or getFileLength by path type, and formatSize
 * turns a byte count into an MB or GB string.
 */
package app.settings.log;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * 递归删除文件
     */
    public static void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                deleteFile(file);
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null for an unreadable directory or on an I/O error, which
                // stops the loop at once.
                for (int i = 0; files != null && i < files.length; i++) {
                    File f = files[i];
                    deleteRecursive(f);
                }
                // A directory can only be deleted once its children are gone, so it comes last.
                file.delete();
            }
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        if (file.exists()) {
            result = file.delete();
        }
        // If the plain delete failed, renames the file to its path with the current millis
        // appended and deletes that, returning whether this second delete worked.
        if (!result && file.isFile() && file.exists()) {
            File tmpFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(tmpFile);
            result = tmpFile.delete();
        }
        return result;
    }

    /**
     * 添加换算单位后返回文件大小
     *
     * @param size 文件大小
     */
    public static String formatSize(long size) {
        String returnSize;//返回的文件大小
        DecimalFormat df = new DecimalFormat("#0.0");//保留一位小数
        double kiloByte = size / 1024.0;
        // Zero returns "0M". Values from 1 byte up to 104,857 bytes (below 0.1 MB) return "0.1MB",
        // as do negative sizes.
        if (size == 0) {
            return "0M";
        }

        // Below 1,073,741,824 bytes (1024^3) the result is in MB: 5,242,880 bytes is 5120 KB,
        // giving "5.0MB".
        if (size < 1073741824L) {
            double megaByte = kiloByte / 1024.0;
            if (megaByte < 0.1) {
                return "0.1MB";
            } else {
                returnSize = df.format(megaByte);
                returnSize += "MB";
                return returnSize;
            }
        } else {
            // 1,610,612,736 bytes is 1,572,864 KB, giving "1.5GB". DecimalFormat uses the default
            // locale and half-even rounding.
            double gigaByte = kiloByte / 1048576.0;
            returnSize = df.format(gigaByte);
            returnSize += "GB";
            return returnSize;
        }
    }

    /**
     * 获取路径所占空间
     */
    public static long getPathSize(String filePath) {
        // A missing path yields 0 through getFileLength, and any exception is printed and also
        // yields 0.
        long size = 0;
        File file = new File(filePath);
        try {
            size = file.isDirectory() ? getDirSize(file) : getFileLength(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取文件的大小
     */
    public static long getFileLength(File file) throws Exception {
        long size = 0;
        if (file != null && file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 获取文件夹下所有文件的大小
     */
    public static long getDirSize(File file) throws Exception {
        // Sums file lengths recursively; directory entries add nothing beyond their contents.
        long size = 0;
        if (file != null && file.listFiles() != null) {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getDirSize(fileList[i]);
                } else {
                    size = size + getFileLength(fileList[i]);
                }
            }
        }
        return size;
    }
}
