/*
 * Makes a finished file show in the device gallery by adding a MediaStore row for it and then
 * broadcasting a media-scan request for the same path. Only the ".mp4" suffix selects the video
 * MIME type and the video table, and every other name is treated as an image.
 */
package app.filecache

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.IOException

val VIDEO_MIME = "video/*"
val IMAGE_MIME = "image/*"

/**
 * 相册里扫描新增文件，将新文件展示到相册
 *
 * @param file 文件
 */
@Throws(IOException::class)
fun scanMediaFile(context: Context, file: File) {
    // Failing here means no MediaStore row and no scan broadcast is made for a path that is
    // absent.
    if (!file.exists()) {
        throw IOException("File NOT exist! ${file.absolutePath}")
    }

    val applicationContext = context.applicationContext
    val resolver = applicationContext.contentResolver
    var mimeType = IMAGE_MIME
    if (file.name.endsWith(".mp4")) {
        mimeType = VIDEO_MIME
    }

    if (resolver != null) {
        //MediaStore插入一条数据
        val value = ContentValues()
        value.put(MediaStore.MediaColumns.TITLE, file.name)
        value.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        value.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        value.put(MediaStore.MediaColumns.SIZE, file.length())
        value.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        val mEXTERNALURI: Uri = if (mimeType == VIDEO_MIME) {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        // A failed insert is only logged, so the scan broadcast below still runs.
        try {
            resolver.insert(mEXTERNALURI, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    val uri = Uri.fromFile(file)
    scanIntent.data = uri
    applicationContext.sendBroadcast(scanIntent)
}
