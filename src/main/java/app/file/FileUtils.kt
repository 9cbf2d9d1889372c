/*
 * Extends FileTypes with static helpers to copy files, create and check folders, and delete files;
 * the quiet variants turn failures into a false result or a log entry.
 */
package app.file

import app.log2.LogUtils
import app.text.isBlank
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

/**
 * File utilities and operations.
 */
class FileUtils : FileTypes() {
    companion object {
        private val nonAlphanumericPattern = Pattern.compile("[^A-Za-z0-9]")
        private var MAX_BUFFER_SIZE = 1024 * 1024
        private var BUFFER_SIZE = 4096

        @JvmStatic
        @Throws(IOException::class)
        fun copyFile(src: File, des: File) {
            // The destination is removed and recreated empty before copying, so a failed copy can
            // leave it empty or partial.
            if (des.exists()) {
                des.delete()
            }
            des.createNewFile()

            FileInputStream(src).use { fis ->
            val bufsize = fis.available().let {
                // Buffer size comes from available(): 0 gives 4096, 300000 gives 300000, and
                // 5000000 is capped at 1048576.
                when {
                    it == 0 -> BUFFER_SIZE
                    it < MAX_BUFFER_SIZE -> it
                    else -> MAX_BUFFER_SIZE
                }
            }

            FileOutputStream(des).use { fos ->
            val buff = ByteArray(bufsize)
            var i: Int
            // read returns -1 at end of stream; only the i bytes actually read are written.
            while (fis.read(buff).also { i = it } != -1) {
                fos.write(buff, 0, i)
            }
            fis.close()
            fos.flush()
            fos.close()
            }
            }
        }

        @Suppress("UNUSED")
        @JvmStatic
        fun isWritableFolder(strFolder: String): Boolean {
            // False when the folder cannot be created; otherwise the answer comes from canWrite.
            return if (!ensureFolder(strFolder)) {
                false
            } else File(strFolder).canWrite()

        }

        @Suppress("UNUSED")
        @JvmStatic
        fun ensureFolder(folder: String): Boolean {
            val dir = File(folder)
            var ensure = true
            // An existing path returns true without checking that it is a directory; otherwise the
            // result of mkdirs is returned.
            if (!dir.exists()) {
                ensure = dir.mkdirs()
            }
            return ensure
        }

        @Suppress("UNUSED")
        @JvmStatic
        fun copyFileQuietly(inFileName: String, outFileName: String): Boolean {
            return try {
                copyFile(File(inFileName), File(outFileName))
                true
            } catch (e: Exception) {
                false
            }
        }

        @Suppress("UNUSED")
        @JvmStatic
        fun deleteFile(filename: String) {
            // Blank names are skipped, and exceptions from delete are logged instead of thrown.
            if (!filename.isBlank()) {
                try {
                    File(filename).delete()
                } catch (e: Exception) {
                    LogUtils.error("YYFileUtils", "Empty Catch on removeFile", e)
                }
            }
        }
    }

    class Reserved
}
