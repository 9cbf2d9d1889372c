// Stand-in for feedback.impl.upload.compress.LogCompressor of the athena feedback SDK (not in the first
// commit): packs log files into one zip (named Android_<time>.zip, the form LogUploadUtil takes for an
// already uploaded pack) and unpacks a zip into a folder, with java.util.zip.
package feedback.impl.upload.compress

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class LogCompressor private constructor() {

    /** Unpacks [zip] into [dir]; entries that would leave [dir] are skipped. */
    fun decompress(zip: File, dir: String) {
        val target = File(dir).apply { mkdirs() }
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val out = File(target, entry.name)
                if (!entry.isDirectory && out.canonicalPath.startsWith(target.canonicalPath + File.separator)) {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
    }

    /**
     * Packs [files] into a new zip in [outDir]; answers (0, zip path), or (-1, "") when packing
     * fails. [fromTime] is the SDK's time filter, unused: the files given are already chosen.
     */
    fun compressFiles(files: List<File>, fromTime: Long, outDir: String): Pair<Int, String> {
        val stamp = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(Date())
        val zip = File(outDir, "Android_feedback_$stamp.zip")
        return try {
            ZipOutputStream(zip.outputStream().buffered()).use { out ->
                for (file in files) {
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            Pair(0, zip.absolutePath)
        } catch (e: Exception) {
            zip.delete()
            Pair(-1, "")
        }
    }

    companion object {
        private val instance = LogCompressor()

        @JvmStatic
        fun getInstance(): LogCompressor = instance
    }
}
