/*
 * Extracts a material archive. unzip renames the source file to its path plus ".zip" and extracts
 * every file entry into destDir/fileName with nesting flattened. It then deletes the archive and
 * notifies the shared static listener. setListener must run first, because each success and error
 * path calls the listener without a null check. The static fileName carries the source name from
 * unzip into unzipFile.
 */
package app.filecache;

import android.text.TextUtils;

import app.log.Logger2;
import app.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static UnzipListener listener;
    /**
     * Set by unzip; calling unzipFile directly uses the last stored name, or "null" as the folder
     * if none was stored.
     */
    public static String fileName;

    /**
     * 解压SDK文件
     *
     * @param tmpZipPath
     * @param targetPath
     */
    public static void unzip(String tmpZipPath, String targetPath) {
        try {
            final File file = new File(tmpZipPath);
            fileName = file.getName();
            File zip = new File(tmpZipPath + ".zip");
            // 解压
            if (file.isFile() && file.exists()) {
                // The source is renamed to its path plus ".zip" before opening. If the rename
                // fails, the listener's unZipError is called.
                boolean isDone = file.renameTo(zip);
                if (isDone) {
                     unzipFile(zip, targetPath);
                } else {
                    Logger.error("SDK素材文件rename失败");
                    listener.unZipError();
                }
            }else{
                Logger.error("SDK素材文件rename失败");
                listener.unZipError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("SDK素材文件解压失败");
            listener.unZipError();
        }
    }

    public static void setListener(UnzipListener listener) {
        ZipUtils.listener = listener;
    }

    /**
     * 解压到指定目录
     *
     * @param zip
     * @param destDir
     */
    public static void unzipFile(File zip, String destDir) throws IOException {
        // These early returns call neither listener method, so unzip's caller hears nothing in
        // these cases.
        if (zip == null || !zip.exists()) return;
        if (TextUtils.isEmpty(destDir)) return;

        ZipFile zipFile = new ZipFile(zip, ZipFile.OPEN_READ);
        try {
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (entry.isDirectory()) {
                Logger2.debug("upZipFile", "ze.getName() = " + entry.getName());
                // Every directory entry maps to the same destDir/fileName folder, whatever the
                // entry's own name is.
                String dirstr = destDir + "/" + fileName;
                // Reinterprets the path's ISO-8859-1 bytes as GB2312 text.
                dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
                Logger2.debug("upZipFile", "dirPath = " + dirstr);
                File dir = new File(dirstr);
                if (!dir.exists())
                    dir.mkdir();
            } else {
                Logger2.debug("upZipFile", "ze.getName() = " + entry.getName());
                // Keeps only the part of the entry name from its last '/' onward, flattening
                // nesting. With fileName "pack", the entry "a/b.png" becomes destDir/pack/b.png. A
                // name without '/' is kept whole.
                String tmpFileName = fileName + "/" + entry.getName().substring(entry.getName().lastIndexOf("/") + 1, entry.getName().length());
                // Each entry is copied in 1 KB chunks; both streams are closed in finally blocks
                // even when a write fails.
                byte[] buffer = new byte[1024];
                int readLen = 0;
                File outFile = new File(destDir + "/" + tmpFileName);
                // Creates destDir/fileName when no directory entry created it.
                outFile.getParentFile().mkdirs();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
                try {
                    InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    try {
                        while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                            os.write(buffer, 0, readLen);
                        }
                    } finally {
                        is.close();
                    }
                } finally {
                    os.close();
                }
            }
        }
        } finally {
            zipFile.close();
        }
        // Reached only after every entry was written and the archive closed; the delete result is
        // ignored.
        zip.delete();
        listener.unZipComplete();
    }

    public interface UnzipListener {
        void unZipComplete();

        void unZipError();
    }



}
