/*
 * Holds a private static table that maps dotted file extensions to MIME types, filled once when
 * the companion loads, and a check that a path names an existing file with content.
 */
package app.file

import app.util4.FileUtil2
import java.io.File
import java.util.HashMap

/**
 * File metadata and common utilities.
 */
open class FileTypes {
    companion object {
        private val mimeTypes = HashMap<String, String>()

        init {
            mimeTypes[".zip"] = "application/zip"
            mimeTypes[".bmp"] = "image/bmp"
            mimeTypes[".gif"] = "image/gif"
            mimeTypes[".jpe"] = "image/jpeg"
            mimeTypes[".jpeg"] = "image/jpeg"
            mimeTypes[".jpg"] = "image/jpeg"
            mimeTypes[".png"] = "image/png"
            mimeTypes[".speex"] = "audio/speex"
            mimeTypes[".spx"] = "audio/speex"
            mimeTypes[".aud"] = "audio/speex"
        }

        @JvmStatic
        fun isNonEmptyFile(filePath: String): Boolean {
            // Blank paths, and any exception from File access, give false rather than throwing.
            return if (FileUtil2.isBlank(filePath)) false else try {
                val file = File(filePath)
                file.exists() && file.length() > 0
            } catch (e: Exception) {
                false
            }
        }
    }

}
