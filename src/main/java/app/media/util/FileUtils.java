/*
 * Static helpers for Android file work: making folders, copying, moving and deleting files and
 * folder trees, reading and writing text, extracting zip archives from disk or from app assets,
 * asking the media scanner to index files, and measuring and formatting storage sizes. There are
 * no fields, so nothing is shared between calls. Many public methods are thin aliases or wrappers
 * around a few cores: copyFile(File, File), deleteRecursively, mkdirsIfNeeded and ensureDir,
 * copyStream, and the two zip extractors. Many failures are logged through Logger and turned into
 * false, null or 0, while copyStream and the copyFile family pass IOException on to the caller.
 */
package app.media.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;

import app.log.Logger;

public class FileUtils {
    /**
     * Creates the parent folders first, then encodes bmp into savePath, replacing any file there;
     * true once encoding and flush finish without throwing.
     */
    public static boolean compressBitmap(Bitmap bmp, String savePath, Bitmap.CompressFormat format, int compressQuality) {
        if (TextUtils.isEmpty(savePath)) {
            Logger.warn("VeFileUtils", "compressBitmap failed, savePath is empty");
            return false;
        }
        File file = new File(savePath);
        mkdirsIfNeeded(file.getParentFile());
        try (OutputStream fos2 = new FileOutputStream(file)) {
            bmp.compress(format, compressQuality, fos2);
            fos2.flush();
            return true;
        } catch (Exception e) {
            Logger.error("VeFileUtils", "compressBitmap failed", e);
            return false;
        }
    }

    /**
     * The asset is copied to targetFolder/assetFolder and treated as a zip archive that unZip
     * extracts into targetFolder; the copied archive is left beside the extracted files.
     */
    public static void copyAssetAndUnzip(Context context, String assetFolder, String targetFolder) {
        File folder = new File(targetFolder);
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // If listing the asset root throws, files stays null and the method returns before
            // anything is copied.
            files = assetManager.list("");
        } catch (IOException e) {
            Logger.error("VeFileUtils", "copyAssetsAndUnZip failed,", e);
        }
        if (files == null) {
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetManager.open(assetFolder);
            // assetFolder is used as a relative file name, so an asset path containing folders
            // needs those folders under targetFolder, or opening out throws and the error is
            // logged.
            File outFile = new File(targetFolder, assetFolder);
            out = new FileOutputStream(outFile);
            copyStream(in, out);
            // Extraction runs while out is still open; FileOutputStream has no buffer of its own,
            // so the copied bytes are already in the file.
            unZip(outFile.getPath(), targetFolder);
        } catch (IOException e2) {
            Logger.error("VeFileUtils", "copyAssetsAndUnZip failed, " + assetFolder, e2);
        } finally {
            // Both streams are closed here whether copying or extraction failed or not;
            // closeQuietly skips one left null by a failed open.
            closeQuietly(in);
            closeQuietly(out);
        }
    }


    /**
     * Moves bytes through a 4 KB buffer until read returns -1; neither stream is flushed or closed
     * here, so the caller owns both, and an empty input writes nothing.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        while (true) {
            int read = in.read(buffer);
            if (read == -1) {
                return;
            }
            out.write(buffer, 0, read);
        }
    }

    /**
     * Overwrites dstFile after creating its parent folders; false only for a null argument or a
     * missing source, while open, read or write errors throw IOException, and try-with-resources
     * closes both streams either way.
     */
    public static boolean copyFile(File srcFile, File dstFile) throws IOException {
        if (srcFile == null || dstFile == null || !srcFile.exists()) {
            Logger.warn("VeFileUtils", "copyFile failed, srcFile == null || dstFile == null || !srcFile.exists()");
            return false;
        }
        mkdirsIfNeeded(dstFile.getParentFile());
        try (InputStream srcFis = new FileInputStream(srcFile);
             OutputStream dstFos = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[4096];
            while (true) {
                int read = srcFis.read(buffer);
                if (read == -1) {
                    break;
                }
                dstFos.write(buffer, 0, read);
            }
            dstFos.flush();
            return true;
        }
    }

    /**
     * Null paths give false; everything else, including the IOException, comes from copyFile(File,
     * File).
     */
    public static boolean copyFileByPath(String srcFilePath, String dstFilePath) throws IOException {
        if (srcFilePath == null || dstFilePath == null) {
            Logger.warn("VeFileUtils", "copyFile failed, srcFile == null || dstFile == null");
            return false;
        }
        return copyFile(new File(srcFilePath), new File(dstFilePath));
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory;
     * a null or missing path does nothing, and when listFiles returns null only the folder's own
     * delete is tried.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                forceDelete(fileOrDirectory);
            } else if (fileOrDirectory.isDirectory()) {
                File[] listFiles = fileOrDirectory.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File child : listFiles) {
                        deleteRecursively(child);
                    }
                }
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * file must not be null. A plain delete is tried first; if the file is still there it is
     * renamed to its absolute path plus the current millisecond count (for example
     * "/cache/a.tmp12345") and that name is deleted. The rename result is not checked, so a failed
     * rename leaves nothing at the new name and false is returned.
     */
    public static boolean forceDelete(File file) {
        boolean result = false;
        if (file.exists()) {
            result = file.delete();
        }
        if (!result && file.isFile() && file.exists()) {
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            return to.delete();
        }
        return result;
    }

    /**
     * Creates dir and any missing parents; null or an existing path is a no-op, and a failed
     * mkdirs is not reported.
     */
    public static void mkdirsIfNeeded(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Unlike ensureDir this uses mkdir, which creates only the last folder; when its parent is
     * missing nothing is made and nothing is reported.
     */
    public static void ensureFolderExists2(String dir) {
        if (TextUtils.isEmpty(dir)) {
            Logger.warn("VeFileUtils", "ensureFolderExists() dir is empty");
            return;
        }
        File diskCacheDir = new File(dir);
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdir();
        }
    }

    public static boolean existsFile(File file) {
        return file != null && file.exists();
    }

    public static boolean fileExists2(String str) {
        if (TextUtils.isEmpty(str)) {
            Logger.warn("VeFileUtils", "fileExists() filePath is empty");
            return false;
        }
        return new File(str).exists();
    }


    public static File getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external cache when storage is mounted or built-in and the external cache dir is
        // available, otherwise internal cache.
        if (("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            Logger.info("VeFileUtils", "getDiskCacheDir: Environment.MEDIA_MOUNTED is false");
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath);
    }


    /**
     * The returned extension keeps its dot: "clip.mp4" gives ".mp4". Only a dot after the last '/'
     * and not first in the name counts, so ".nomedia" returns defPath.
     */
    public static String getFileExtension2(String path, String defPath) {
        if (TextUtils.isEmpty(path)) {
            Logger.warn("VeFileUtils", "getFileExtension() filePath is empty");
            return defPath;
        }
        int dotIndex = path.lastIndexOf(".");
        // Example: for "a/b.mp4" the dot at 3 is after 2 (last slash 1 plus 1), giving ".mp4"; for
        // "dir.v1/clip" the dot at 3 is not after 7, so defPath is returned; "file." gives ".".
        return dotIndex > path.lastIndexOf('/') + 1 ? path.substring(dotIndex) : defPath;
    }

    /**
     * 0 stands for a null or missing file as well, so it cannot be told apart from an existing
     * empty file.
     */
    public static long getFileLength(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.length();
    }

    public static long getFileLengthByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return getFileLength(new File(path));
    }


    /**
     * Lines are joined with no separator, so "a\nb" comes back as "ab"; readString keeps the
     * breaks. Null for an empty or missing path or any read error.
     */
    public static String readAsString(String path) {
        File targetFile = null;
        if (!TextUtils.isEmpty(path)) {
            targetFile = new File(path);
        }
        if (targetFile == null || !targetFile.exists()) {
            Logger.warn("VeFileUtils", "readAsString: targetFile is not exist");
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(targetFile))) {
            StringBuilder buffer = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                buffer.append(line);
                line = reader.readLine();
            }
            return buffer.toString();
        } catch (Exception e) {
            Logger.error("VeFileUtils", "readAsString failed", e);
            return null;
        }
    }

    /**
     * Swallows and logs a close failure, so cleanup in a finally block cannot throw over an
     * earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.warnWithError("VeFileUtils", "safeClose failed", e);
            }
        }
    }

    /**
     * path must not be null. FileWriter encodes in the platform default charset and replaces any
     * existing file instead of appending to it.
     */
    public static boolean writeStringToFile(@NotNull String path, String content) {
        File targetFile = new File(path);
        mkdirsIfNeeded(targetFile.getParentFile());
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(targetFile))) {
            writer.write(content, 0, content.length());
            writer.flush();
            writer.close();
            return true;
        } catch (Exception e) {
            Logger.error("VeFileUtils", "readAsString failed", e);
            return false;
        }
    }

    /**
     * Extracts with no result value, only logging failures; entry names are appended to targetDir
     * as strings, which is why targetDir gets a trailing slash first. Files from entries read
     * before a failure stay on disk.
     */
    public static void unZip(String zipFile, String targetDir) {
        if (!targetDir.endsWith("/")) {
            targetDir = targetDir + "/";
        }
        // File drops the trailing slash, so the parent here is the folder above targetDir;
        // targetDir itself appears when the first entry's folders are created.
        File firstDir = new File(targetDir).getParentFile();
        if (firstDir != null && !firstDir.exists()) {
            firstDir.mkdirs();
        }
        byte[] buffer = new byte[4096];
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            // The separator is appended so a sibling such as "/data/t2" cannot pass as inside
            // "/data/t": only paths under "/data/t/" match, and an entry resolving to the target
            // folder itself is skipped too.
            String canonicalTargetDir = new File(targetDir).getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if (entry != null) {
                    File entryFile = new File(targetDir + entry.getName());
                    // Skip entries that would be written outside the target directory
                    if (!entryFile.getCanonicalPath().startsWith(canonicalTargetDir)) {
                        zis.closeEntry();
                        continue;
                    }
                    if (!entry.isDirectory()) {
                        File parentFile = entryFile.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        // fos is reused for every entry and closed after each copy; the finally
                        // block closes the last one if a read or write throws midway.
                        fos = new FileOutputStream(entryFile);
                        while (true) {
                            int size = zis.read(buffer);
                            // ZipInputStream.read returns -1 at the end of the current entry;
                            // anything up to 0 ends the loop.
                            if (size <= 0) {
                                break;
                            }
                            fos.write(buffer, 0, size);
                        }
                        fos.flush();
                        fos.close();
                    } else {
                        entryFile.mkdirs();
                    }
                    zis.closeEntry();
                } else {
                    // A null entry means the archive is exhausted; closing zis again in finally
                    // has no further effect.
                    zis.close();
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error("VeFileUtils", "unZip failed,", e);
        } finally {
            closeQuietly(fos);
            closeQuietly(zis);
        }
    }

    /**
     * String overload of copyFile: false for a null path or missing source, IOException for open
     * or copy errors.
     */
    public static boolean copyFile(String srcPath, String dstPath) throws IOException {
        return copyFileByPath(srcPath, dstPath);
    }

    /**
     * Renames src to dst, replacing dst; across file systems it copies and then deletes src.
     */
    public static boolean moveFile(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File src = new File(srcPath);
        File dst = new File(dstPath);
        if (!src.exists()) {
            return false;
        }
        // Comparing absolute files treats "a.mp4" and the same name under the working directory as
        // one file; this check has to come before the deletion below, which would otherwise remove
        // the source itself.
        if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
            return true;
        }
        mkdirsIfNeeded(dst.getParentFile());
        // An existing dst, file or folder tree, is removed so the rename can take its place; if
        // the move then fails, the old dst stays deleted.
        if (dst.exists()) {
            deleteRecursively(dst);
        }
        if (src.renameTo(dst)) {
            return true;
        }
        // renameTo fails across file systems, so a copy followed by deleting src completes the
        // move there; a directory src fails this path because copyFile opens it as a file, and the
        // IOException is logged.
        try {
            if (copyFile(src, dst)) {
                deleteRecursively(src);
                return true;
            }
        } catch (IOException e) {
            Logger.error("VeFileUtils", "moveFile failed", e);
        }
        return false;
    }

    /**
     * Deletes a file, or a directory with everything in it. True when nothing is left at the path.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        deleteRecursively(file);
        return !file.exists();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static void deleteRecursive(File file) {
        deleteRecursively(file);
    }

    /**
     * Deletes what the directory holds; the directory itself too when deleteSelf is set.
     */
    public static boolean clearDirectory(String dirPath, boolean deleteSelf) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        // A missing path or a plain file lists as null, so nothing is deleted; with deleteSelf
        // false the second listing is null too and true is returned.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (deleteSelf) {
            return deleteFile(dir);
        }
        // Success is judged by listing again, so any child that could not be deleted makes the
        // result false.
        File[] left = dir.listFiles();
        return left == null || left.length == 0;
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return isFileExists(path);
    }

    /**
     * A non-empty path naming an existing file (not a directory).
     */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Creates the folder as a side effect before checking write access; false when it cannot be
     * made.
     */
    public static boolean isWritableFolder(String folder) {
        return ensureDir(folder) && new File(folder).canWrite();
    }

    /**
     * Creates the directory with any missing parents; true when it exists afterwards.
     */
    public static boolean ensureDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists; a plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String dirPath) {
        return ensureDir(dirPath);
    }

    /**
     * Same rule as ensureDir for a File; null gives false.
     */
    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /**
     * Makes the parent folders and an empty file in place of any old one.
     */
    public static boolean prepareFile(File file) {
        if (file == null) {
            return false;
        }
        mkdirsIfNeeded(file.getParentFile());
        if (file.exists()) {
            deleteRecursively(file);
        }
        try {
            // createNewFile returns false when something is still at the path, which happens when
            // the deletion above could not remove it.
            return file.createNewFile();
        } catch (IOException e) {
            Logger.error("VeFileUtils", "prepareFile failed", e);
            return false;
        }
    }

    public static boolean prepareFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return prepareFile(new File(path));
    }

    /**
     * Writes content as the whole file, making parent folders; false on an empty path or error.
     */
    public static boolean writeString(String path, String content) {
        // Null content is rejected here because writeStringToFile would open, and so empty, the
        // file before failing on it.
        if (TextUtils.isEmpty(path) || content == null) {
            return false;
        }
        return writeStringToFile(path, content);
    }

    /**
     * The file's text with its line breaks; null for an empty or missing path or a read error.
     */
    public static String readString(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        // Reads the whole file into memory and decodes it as UTF-8, so text written in another
        // charset may not come back unchanged.
        try (InputStream in = new FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error("VeFileUtils", "readString failed", e);
            return null;
        }
    }

    /**
     * Extracts zipFile into targetDir and returns how many files it wrote; 0 on failure.
     */
    public static int unzip(String zipFile, String targetDir) {
        if (TextUtils.isEmpty(zipFile) || TextUtils.isEmpty(targetDir) || !new File(zipFile).isFile()) {
            return 0;
        }
        // count covers files written only; directory entries and skipped entries add nothing. A
        // zip with "img/", "img/a.png" and "b.txt" returns 2.
        int count = 0;
        byte[] buffer = new byte[4096];
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            File target = new File(targetDir);
            // Runs after the zip has opened, so the target folder exists afterwards even for an
            // archive with no entries.
            target.mkdirs();
            // The trailing separator keeps a sibling folder whose name starts with the target's
            // name from matching the prefix.
            String canonicalTarget = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Unlike unZip, the name is resolved with new File(parent, child), so targetDir
                // needs no trailing slash.
                File entryFile = new File(target, entry.getName());
                // Entries that would land outside the target directory are skipped.
                if (!entryFile.getCanonicalPath().startsWith(canonicalTarget)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                    continue;
                }
                mkdirsIfNeeded(entryFile.getParentFile());
                // Each entry's stream closes before the next entry; a failure partway returns 0
                // even though files already written stay on disk.
                try (OutputStream out = new FileOutputStream(entryFile)) {
                    int read;
                    while ((read = zis.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                count++;
            }
        } catch (IOException e) {
            Logger.error("VeFileUtils", "unzip failed", e);
            return 0;
        }
        return count;
    }

    public static int unzipFile(String zipFile, String targetDir) {
        return unzip(zipFile, targetDir);
    }

    /**
     * Copies the zip asset into targetDir and extracts it there.
     */
    public static void copyAsset(Context context, String assetName, String targetDir) {
        ensureDir(targetDir);
        copyAssetAndUnzip(context, assetName, targetDir);
    }

    public static void copyAssets(Context context, String assetName, String targetDir) {
        copyAsset(context, assetName, targetDir);
    }

    public static void copyFromAssets(Context context, String assetName, String targetDir) {
        copyAsset(context, assetName, targetDir);
    }

    /**
     * Copies an asset file to targetDir/assetName, or an asset folder's contents into targetDir.
     */
    public static boolean copyAssetToDir(Context context, String assetName, String targetDir) {
        if (context == null || TextUtils.isEmpty(assetName) || !ensureDir(targetDir)) {
            return false;
        }
        AssetManager assets = context.getAssets();
        try {
            // AssetManager.list gives an empty array for a plain file, so only an entry with
            // children is treated as a folder; an empty asset folder is therefore tried as a file
            // and fails.
            String[] children = assets.list(assetName);
            if (children != null && children.length > 0) {
                boolean ok = true;
                for (String child : children) {
                    String childAsset = assetName + "/" + child;
                    String[] grand = assets.list(childAsset);
                    // Example: for assetName "fx" holding "a.png" and "sub/b.png", a.png goes to
                    // targetDir/a.png and sub recurses into targetDir/sub, which that call creates
                    // through ensureDir.
                    String dir = (grand != null && grand.length > 0)
                            ? targetDir + File.separator + child : targetDir;
                    // The non-short-circuit &= still runs every remaining child after a failure;
                    // the result is false if any child failed.
                    ok &= (grand != null && grand.length > 0)
                            ? copyAssetToDir(context, childAsset, dir) : copyAssetFile(assets, childAsset, new File(dir, child));
                }
                return ok;
            }
            // Only the last path segment names the output: "fx/a.png" is written to
            // targetDir/a.png.
            return copyAssetFile(assets, assetName, new File(targetDir, new File(assetName).getName()));
        } catch (IOException e) {
            Logger.error("VeFileUtils", "copyAssetToDir failed, " + assetName, e);
            return false;
        }
    }

    /**
     * dst's folder must already exist and an existing dst is overwritten; open, read or write
     * errors are logged and give false.
     */
    private static boolean copyAssetFile(AssetManager assets, String assetName, File dst) {
        try (InputStream in = assets.open(assetName); OutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            Logger.error("VeFileUtils", "copyAssetFile failed, " + assetName, e);
            return false;
        }
    }

    /**
     * Asks the media scanner to index the file, or every file under the directory.
     */
    public static void scanMedia(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        List<String> paths = new ArrayList<>();
        // Only files are collected, not the folders themselves, so an empty folder leads to no
        // scan call.
        collectFiles(file, paths);
        if (!paths.isEmpty()) {
            // With null mime types and no callback, the scanner infers types itself and the caller
            // is not told when the scan ends.
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
        }
    }

    public static void notifyMediaScan(Context context, File file) {
        scanMedia(context, file);
    }

    /**
     * Recurses through folders; a path that is neither a file nor listable adds nothing, since
     * listFiles returns null for it.
     */
    private static void collectFiles(File file, List<String> out) {
        if (file.isFile()) {
            out.add(file.getAbsolutePath());
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collectFiles(child, out);
            }
        }
    }

    /**
     * Free space in MB on external storage, or on the data partition when it is not mounted.
     */
    public static long getAvailableSpace() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        try {
            // Integer division floors to whole MB: 1,572,864,000 bytes gives 1500. StatFs throws
            // IllegalArgumentException for a path it cannot stat, and File.getUsableSpace is used
            // instead.
            return new StatFs(dir.getPath()).getAvailableBytes() / (1024L * 1024L);
        } catch (IllegalArgumentException e) {
            return dir.getUsableSpace() / (1024L * 1024L);
        }
    }

    public static long getAvailableStorage() {
        return getAvailableSpace();
    }

    /**
     * Bytes under the path: a file's length, or the sum of the files in a directory tree.
     */
    public static long getPathSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return pathSize(new File(path));
    }

    private static long pathSize(File file) {
        // A missing path is neither a file nor listable, so it counts as 0; only file lengths are
        // summed, never a folder's own size.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += pathSize(child);
            }
        }
        return size;
    }

    /**
     * "0M" for nothing, else MB (at least "0.1MB") below 1 GiB and GB above, one decimal.
     */
    public static String formatSize(long size) {
        if (size == 0) {
            return "0M";
        }
        // DecimalFormat follows the default locale, so the decimal mark may be a comma, as in
        // "1,5MB".
        DecimalFormat df = new DecimalFormat("#0.0");
        double megaByte = size / (1024.0 * 1024.0);
        // Examples: 50,000 bytes is about 0.048 MB and gives "0.1MB"; 1,572,864 bytes gives
        // "1.5MB"; 1,073,741,824 bytes reaches the GB branch as "1.0GB". A negative size also
        // lands on "0.1MB".
        if (size < 1073741824L) {
            return megaByte < 0.1 ? "0.1MB" : df.format(megaByte) + "MB";
        }
        return df.format(megaByte / 1024.0) + "GB";
    }
}
