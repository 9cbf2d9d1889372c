/*
 * Packs a file or a whole directory tree into a zip archive. zipFile builds the archive under a
 * ".tmp" name next to the source, then replaceFile renames it to ".zip" and deletes any existing
 * zip of that name first. compressTo writes either into a stream the caller passes or into a new
 * one it opens. addToZip walks directories recursively and names each entry by its path inside the
 * archive.
 */
package app.log.util

import app.log.Logger
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object LogCompressor {
    fun zipFile(srcFile: File) {
        val srcName = srcFile.name
        val path = srcFile.parent
        // The base name is cut at the first dot, so "main.1.log" gives "main.tmp" and then
        // "main.zip". A name without a dot makes indexOf return -1, and substring then throws.
        val zipName = srcName.substring(0, srcName.indexOf("."))
        val dstName1 = path + File.separator + zipName + ".tmp"

        compressTo(null, srcFile, dstName1)

        val srcFile1 = File(dstName1)
        val zipName1 = srcName.substring(0, srcName.indexOf("."))
        val dstName = path + File.separator + zipName1 + ".zip"
        val dstFile = File(dstName)

        replaceFile(srcFile1, dstFile)
    }

    fun compressTo(output: ZipOutputStream?, srcFile: File, dstName: String) {
        val dstFile = File(dstName)
        // A stream passed in by the caller is still flushed and closed in the finally block.
        val zos = output ?: ZipOutputStream(FileOutputStream(dstFile))
        var failed = false
        try {
            addToZip(srcFile, zos, srcFile.name)
        } catch (e: Exception) {
            failed = true
            Logger.error("LogCompress", "compressFile", e)
        } finally {
            zos.flush()
            zos.close()
            // A partial archive is deleted only when this method created the stream.
            if (failed && output == null) dstFile.delete()
        }
    }

    fun addToZip(srcFile: File, zos: ZipOutputStream, entryName: String) {
        if (srcFile.isFile) {
            zos.putNextEntry(ZipEntry(entryName))
            val bis = BufferedInputStream(FileInputStream(srcFile))
            try {
                var read = 0
                val buff = ByteArray(1024)
                // Copies in 1 KiB chunks until read returns -1 at the end of the file.
                while (bis.read(buff, 0, buff.size).apply { read = this } != -1) {
                    zos.write(buff, 0, read)
                }
            } finally {
                bis.close()
            }
            zos.closeEntry()
            return
        }

        val list = srcFile.listFiles()
        if (list == null || list.isEmpty()) {
            // An empty or unlistable directory is stored as an entry ending in the separator, so
            // it still shows in the archive.
            zos.putNextEntry(ZipEntry(entryName + File.separator))
            zos.closeEntry()
        } else {
            for (file in list) {
                addToZip(file, zos, entryName + File.separator + file.name)
            }
        }
    }

    fun replaceFile(srcFile: File, dstFile: File) {
        if (srcFile.exists()) {
            // When the source does not exist, nothing is deleted or renamed.
            if (dstFile.exists()) dstFile.delete()
            srcFile.renameTo(dstFile)
        }
    }
}
