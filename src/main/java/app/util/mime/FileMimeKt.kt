/*
 * Works out a MIME type for a file from its path: MimeTypeMap's URL-style extension parse comes
 * first, then the text after the last dot, then application/octet-stream.
 */
package app.util.mime

import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File

fun getMimeType(file: File): String? {
    val extension = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
    var mime: String?
    mime = if (!TextUtils.isEmpty(extension)) {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    } else {
        // This branch runs when the URL-style parse yields no extension; it takes everything after
        // the last dot, so "/a/b.mp4" gives "mp4".
        val idx = file.absolutePath.lastIndexOf('.')
        if (idx >= 0) {
            val sefExtend = file.absolutePath.substring(idx + 1)

            MimeTypeMap.getSingleton().getMimeTypeFromExtension(sefExtend).also {
                Log.i("GcsFileUpload", "sefExtend=== \$sefExtend ")
            }
        } else {
            ""
        }
    }
    // This covers both a null lookup and a path with no dot, so the result is never null or empty.
    if (TextUtils.isEmpty(mime)) {
        mime = "application/octet-stream"
    }
    return mime
}
