/*
 * Gathers log files into one compressed package for upload, and saves bitmaps as images.
 * collectLogsBySize picks files under a size budget through fillAppLogs2 and stops when free
 * external storage does not exceed that budget. It then unpacks kept archives into tempDir, merges
 * their contents with the plain logs by file name, and compresses everything into logPath. tempDir
 * is scratch space that is deleted after compression succeeds or when nothing is packed.
 */
package feedback.impl.upload

import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import androidx.annotation.WorkerThread
import feedback.impl.upload.compress.LogCompressor
import app.log.Logger
import tv.athena.feedback.hide.logupload.LogUploadTask
import app.util4.FileUtil2
import app.media.util.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern

internal object LogUploadUtil {
    private const val MAX_BATCH_SIZE = 3 * 1024 * 1024 // 单次上传文件总大小限制在3M之内
    const val TAG = "feedback_LogUploadUtil"
    private val PATTERN = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    private val PATTERN2 = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}")

    /**
     * The whole file name must match: an Android_ prefix followed somewhere by a dash-separated
     * date-time group. Archives named this way count as already uploaded and are deleted.
     */
    private val ANDROID_LOG_PATTERN = Regex("Android_.*[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}.*")

    private const val PNG_SUFFIX = ".png"
    private const val JPG_SUFFIX = ".jpg"
    private const val WEBP_SUFFIX = ".webp"

    /**
     * 判断文件是否是可独立压缩的文件，比如zip/7z
     * @param filePath String
     * @return Boolean
     */
    private fun isArchive(filePath: String): Boolean {
        return filePath.endsWith(".zip") || filePath.endsWith(".7z")
    }

    /**
     * 根据传入的文件列表进行非日期范围式的日志打包。<br></br>
     * 超出大小限制的文件不打包。并做一些去重，文件重命名等操作。
     *
     * @return String 压缩包路径，失败返回null
     */
    fun collectLogsBySize(tempDir: String, appLogFiles: Array<File>?, logPath: String): String? {
        Logger.info(TAG, "collectLogBySize")
        val logFiles: MutableList<File> = mutableListOf<File>()
        // Returns null only when no files were passed; otherwise logFiles holds the selection,
        // which may be empty.
        if (!fillAppLogs2(logFiles, appLogFiles)) {
            Logger.debug(TAG, "collectLogBySize !fillAppLogs(appLogFiles, logUploadTask)", null)
            return null
        }
        // Same budget as fillAppLogs2: size factor times 10 MiB, so a factor of 2 gives 20971520
        // bytes. Because sdFreeSize reports 0 on error, a failed storage query also ends the run
        // here.
        val max = LogUploadTask.getSizeFactor() * 1024 * 1024 * 10
        val sdFreeSize = this.sdFreeSize
        if (sdFreeSize <= max) {
            Logger.debug(TAG, "collectLogBySize getSDFreeSize = $sdFreeSize <= $max", null)
            return null
        }
        val uploadFilePaths = mutableListOf<File>()
        if (logFiles.isNotEmpty()) {
            for (file in logFiles) {
                if (isArchive(file.name)) {
                    try {
                        // 过小的压缩包直接删除
                        if (file.length() < 200) {
                            file.delete()
                            continue
                        }
                        // 匹配的文件视为已上传过的文件，直接删除
                        if (ANDROID_LOG_PATTERN.matches(file.name)) {
                            FileUtils.deleteFile(file.absolutePath)
                            Logger.debug(TAG, "collectLogBySize delete uploaded file ${file.absolutePath}", null)
                            continue
                        }
                        // Unpacked entries land in tempDir and are picked up below, while the
                        // archive itself never joins the upload list. A failed decompress leaves
                        // the archive on disk.
                        LogCompressor.getInstance().decompress(file, tempDir)
                    } catch (e: Exception) {
                        Logger.debug(TAG, "collectLogBySize ", e)
                        // 遇到异常的日志压缩包在此不会删除
                    }
                } else {
                    // Names decide duplicates, so when two plain files share a name, only the
                    // first in array order is uploaded.
                    if (!isDuplicateFile(uploadFilePaths, file)) {
                        uploadFilePaths.add(file)
                    }
                }
            }
        }

        val tmpDir = File(tempDir)
        // Only the top-level entries of tempDir are listed; a missing or unreadable tempDir yields
        // null and adds nothing.
        tmpDir.listFiles()?.forEach {
            // 与已有文件重名时进行重命名，加from_zip。避免重复文件的冲突。
            var renameFile = false
            if (!isDuplicateFile(uploadFilePaths, it)) {
                uploadFilePaths.add(it)
            } else {
                // The suffix is appended to the full path, so tmp/app.log becomes
                // tmp/app.logfrom_zip in the same directory. If that name is also taken, the entry
                // is left out of the upload and is removed along with tempDir.
                val newFile = File(it.canonicalPath + "from_zip")
                if (newFile.exists() || isDuplicateFile(uploadFilePaths, newFile)) {
                    Logger.debug(TAG, "collectLogBySize renameFail ${newFile.canonicalPath} exists", null)
                } else {
                    renameFile = it.renameTo(newFile)
                    if (renameFile) {
                        uploadFilePaths.add(newFile)
                    }
                }
            }
        }
        var zipFilePath: String? = null
        if (uploadFilePaths.size > 0) {
            ensureDirectory(logPath)
            // 需要压缩

            val pair = LogCompressor.getInstance().compressFiles(uploadFilePaths, 0L, logPath)
            // Success needs error id 0 and a non-blank path as the second value; any other result
            // returns null at once.
            val errorId = pair.first as Int?
            if (errorId == 0 && !pair.second.isBlank()) {
                zipFilePath = pair.second
                Logger.info(TAG, "collectLogBySize compressFiles success = ${pair.second}")
            } else {
                Logger.debug(TAG, "collectLogBySize compressFiles errorId = ${pair.first}", null)
                return null
            }
        }
        // Calls the private member extension below, which takes precedence over the standard
        // library's deleteRecursively. When no files were found, zipFilePath stays null.
        tmpDir.deleteRecursively()
        return zipFilePath
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be removed, returning false and
     * leaving the rest in place; a directory whose listing fails also returns false.
     */
    private fun File.deleteRecursively(): Boolean {
        if (isDirectory) {
            var children = list() ?: return false
            children.indices.forEach {
                if (!File(this, children[it]).deleteRecursively()) {
                    return false
                }
            }
        }
        return delete()
    }

    /**
     * Greedy in array order: each existing regular file is taken if it still fits the remaining
     * budget. With a 10 MiB budget and files of 6, 5 and 3 MiB, the 6 and 3 MiB files are taken.
     * Archives that do not fit are skipped without a log line. Returns true even when nothing
     * fits.
     */
    private fun fillAppLogs2(uploadFilePaths: MutableList<File>, logArray: Array<File>?): Boolean {
        if (logArray == null || logArray.isEmpty()) {
            Logger.debug(TAG, "logArray == null || logArray.size == 0", null)
            return false
        }
        var leftSize = (LogUploadTask.getSizeFactor() * 1024 * 1024 * 10).toFloat()
        for (file in logArray) {
            if (file.exists() && !file.isDirectory) {
                if (isArchive(file.name)) {
                    // 压缩包放不下时直接跳过，不打日志
                    if (leftSize - file.length() >= 0) {
                        leftSize -= file.length()
                        uploadFilePaths.add(file)
                    }
                } else {
                    if (leftSize - file.length() >= 0) {
                        leftSize -= file.length()
                        uploadFilePaths.add(file)
                    } else {
                        Logger.debug(TAG, "fillAppLogs discard file : " + file.name, null)
                    }
                }
            }
        }
        return true
    }

    /**
     * 获取打的包的最大容量
     *
     * @return
     */
    val maxBatchSize: Int
        get() = MAX_BATCH_SIZE

    /**
     * 去SD卡的可用容量
     *
     * @return long 返回0为错误情况
     */
    private val sdFreeSize: Long
        get() {
            // Free space is measured on the external storage root as available blocks times block
            // size.
            val sdDir = Environment.getExternalStorageDirectory()
            var sdSize: Long = 0
            try {
                val sdStat = StatFs(sdDir.path)
                val blockSize = sdStat.blockSize.toLong()
                val availableBlocks = sdStat.availableBlocks.toLong()
                sdSize = availableBlocks * blockSize
            } catch (e: Throwable) {
                Logger.debug(TAG, "sdFreeSize error ", e)
                return 0
            }
            return sdSize
        }

    /**
     * 如果文件不存在，则创建
     */
    private fun ensureDirectory(dir: String?) {
        val fileOut = File(dir)
        if (!fileOut.exists()) {
            fileOut.mkdirs()
        }
    }

    /**
     * 是否有相同文件名的文件
     *
     * @param fileList 文件队列
     * @param file
     * @return
     */
    private fun isDuplicateFile(fileList: List<File>, file: File): Boolean {
        // Compares names only, so files with the same name in different directories count as
        // duplicates.
        val fileName = file.name
        fileList.forEach {
            if (it.name == fileName) {
                Logger.info(TAG, "isDuplicationFile " + file.canonicalPath + "  " + it.canonicalPath)
                return true
            }
        }
        return false
    }

    /**
     * 保存供日志上传使用的bitmap
     * @param bitmap Bitmap
     * @param name String
     * @param parentPath String
     * @param format CompressFormat
     */
    @WorkerThread
    fun saveBitmap(bitmap: Bitmap?, name: String, parentPath: String, format: Bitmap.CompressFormat?): String {
        // Returns the absolute path of the written image, or this empty path when the bitmap is
        // null or recycled, parentPath is empty, or writing fails.
        var path = ""
        var newFileName = name
        val fmt = format ?: Bitmap.CompressFormat.JPEG
        // The suffix starts at the last dot, so a.b.jpg gives .jpg and stays a.b.jpg. A
        // name without a dot just gets the suffix, e.g. shot becomes shot.jpg.
        if (!TextUtils.isEmpty(newFileName)) {
            var fileSuffix = ""
            val point = newFileName.lastIndexOf(".")
            if (point != -1) {
                fileSuffix = newFileName.substring(point, newFileName.length)
            }
            // Names are adjusted before the parameter check. A suffix that differs from the
            // format's is kept and the right one is appended, e.g. shot.png saved as JPEG becomes
            // shot.png.jpg; other formats leave the name unchanged.
            when (fmt) {
                Bitmap.CompressFormat.JPEG -> {
                    if (JPG_SUFFIX != fileSuffix) {
                        newFileName += JPG_SUFFIX
                    }
                }
                Bitmap.CompressFormat.PNG -> {
                    if (PNG_SUFFIX != fileSuffix) {
                        newFileName += PNG_SUFFIX
                    }
                }
                Bitmap.CompressFormat.WEBP -> {
                    if (WEBP_SUFFIX != fileSuffix) {
                        newFileName += WEBP_SUFFIX
                    }
                }
                else -> {
                }
            }
        }
        if (bitmap == null || bitmap.isRecycled || FileUtil2.isEmptyPath(parentPath)) {
            Logger.debug(TAG, "[saveImg] wrong params, parentPath: $parentPath", null)
            return path
        }
        try {
            val fileFirst = File(parentPath)
            // mkdir creates only the last directory level, so the parent of parentPath must
            // already exist.
            if (!fileFirst.exists()) fileFirst.mkdir()
            val fileAfter = File(fileFirst, newFileName)
            // An existing file with the same name is replaced.
            if (fileAfter.exists()) fileAfter.delete()
            // use closes the stream even if compress throws; the quality of 80 applies to lossy
            // formats.
            FileOutputStream(fileAfter).use { fos ->
                bitmap.compress(fmt, 80, fos)
                fos.flush()
            }
            path = fileAfter.absolutePath
        } catch (e: Exception) {
            Logger.debug(TAG, "save error", e)
            return path
        }
        try {
            Logger.verbose(TAG, "[saveImg] path: %s", path)
        } catch (e: Exception) {
            Logger.debug(TAG, "save error", e)
            return path
        }
        return path
    }
}
