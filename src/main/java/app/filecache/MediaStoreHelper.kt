/*
 * Saves local image and video files into the shared media collections through MediaStore, and
 * copies media content back out to local files. insertImage and insertVideo choose the collection,
 * a concrete MIME type and a relative folder. insertMedia then creates the row, streams the bytes
 * in and records the resulting Uri under the file name in uriCache, so a later call with the same
 * name skips the provider. copyToTempFile and copyUriToFile go the other way, into an import_temp
 * folder under the external cache that clearTempDir removes. insertMedia needs Android 10 or
 * later.
 */
package app.filecache

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.webkit.MimeTypeMap
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object MediaStoreHelper {
    /**
     * Keyed by display name only, so different sources saved under the same fileName share one
     * entry. A stored null also counts as a hit.
     */
    @JvmField
    var uriCache = ArrayMap<String?, Uri?>()

    /**
     * For dirName "Saved" the relative path becomes "Pictures/Saved"; image/jpeg is used when the
     * extension gives no image type.
     */
    @JvmStatic
    fun insertImage(sourcePath: String?, fileName: String, dirName: String) =
        insertMedia(
            sourcePath,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            mimeTypeOf(fileName, "image/jpeg"),
            fileName,
            Environment.DIRECTORY_PICTURES + File.separator + dirName
        )

    /**
     * Same flow as insertImage, but under the Movies folder with video/mp4 as the fallback.
     */
    @JvmStatic
    fun insertVideo(sourcePath: String?, fileName: String, dirName: String) = insertMedia(
        sourcePath,
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        mimeTypeOf(fileName, "video/mp4"),
        fileName,
        Environment.DIRECTORY_MOVIES + File.separator + dirName
    )

    /**
     * The media provider takes only a concrete type of its collection (it refuses a wildcard type): the
     * file's own type by its extension when it is of the fallback's kind, else the fallback.
     */
    private fun mimeTypeOf(fileName: String, fallback: String): String {
        // "clip.MP4" is looked up as "mp4". A name with no dot gives an empty extension, which
        // yields no type and so the fallback.
        val type = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase())
        return if (type != null && type.substringBefore('/') == fallback.substringBefore('/')) type else fallback
    }

    /**
     * Q is API 29. insertMedia throws below it, because RELATIVE_PATH is only honoured from that
     * level.
     */
    @JvmStatic
    fun isBelowAndroid10(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    /**
     * True on API 29 exactly, not on later versions.
     */
    @JvmStatic
    fun isAndroid10(): Boolean = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
    /**
     * Returns [width, height] of the image row whose _ID matches. It returns [0, 0] when there is
     * no resolver, no cursor or no matching row.
     */
    @JvmStatic
    fun queryImageSize(path: String): IntArray {
        // a content uri carries the media id as its last segment
        var id = path
        if (path.startsWith("content://")) {
            val index = path.lastIndexOf("/")
            if (index > 0 && index + 1 < path.length) {
                id = path.substring(index + 1)
            }
        }
        Log.d("Android10Util", "queryImgWidthHeight path:$path, MediaStore.Images.Media._ID:$id")
        val result = intArrayOf(0, 0)
        val context = RuntimeContext.getApplicationContext()
        val resolver = context.contentResolver
        if (resolver != null) {
            val cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
                ),
                MediaStore.Images.Media._ID + "=?",
                arrayOf(id),
                null
            )
            if (cursor != null) {
                // Only the first matching row is read.
                if (cursor.moveToNext()) {
                    val width =
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                    val height =
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                    Log.d("Android10Util", "queryImgWidthHeight width:$width, height:$height")
                    result[0] = width
                    result[1] = height
                }
                cursor.close()
            }
        }
        return result
    }

    /**
     * Inserts a row with display name, MIME type and relative path, copies sourcePath into it, and
     * returns its Uri. It returns null when the copy fails, and that row is deleted again. Every
     * outcome, null included, is cached by fileName. The exception is an insert that throws, which
     * returns before caching.
     */
    fun insertMedia(
        sourcePath: String?,
        mediaStoreUri: Uri?,
        mimeType: String?,
        fileName: String,
        path: String?
    ): Uri? {
        // This throws rather than returning null, so callers on older versions must check
        // isBelowAndroid10 first.
        if (isBelowAndroid10()) {
            throw RuntimeException("android 版本需要大于等于29 ！")
        }
        // containsKey, not a null check, so a cached null also returns at once.
        if (uriCache.containsKey(fileName)) {
            val result = uriCache[fileName]
            MLog.debug("Android10Util", "find cache uri:$result")
            return result
        }
        var result: Uri? = null
        var fos: FileInputStream? = null
        var os: OutputStream? = null
        val context = RuntimeContext.getApplicationContext()
        val resolver = context.contentResolver
        if (resolver != null) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
            var insertUri: Uri? = null
            try {
                // A null mediaStoreUri makes the !! throw, and that is handled below like a
                // provider failure: null is returned and nothing is cached.
                insertUri = resolver.insert(mediaStoreUri!!, values)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            // the inserted uri is kept unless the copy failed; a missing source file still keeps it
            var written = false
            try {
                if (insertUri != null) {
                    os = resolver.openOutputStream(insertUri)
                    if (os != null) {
                        // A null sourcePath makes the File constructor throw, which counts as a
                        // failed copy.
                        val sourceFile = File(sourcePath)
                        if (sourceFile.exists()) {
                            fos = FileInputStream(sourceFile)
                            val buffer = ByteArray(1024)
                            var byteCount = 0
                            while (fos.read(buffer).also { byteCount = it } != -1) {
                                os.write(buffer, 0, byteCount)
                            }
                        }
                        // Reached only when the loop ends without an exception. If
                        // openOutputStream returns null, this stays false.
                        written = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // result is assigned only after both closes succeed. An IOException from a close
                // therefore leaves it null, and the row is deleted below.
                try {
                    fos?.close()
                    os?.close()
                    if (written) {
                        result = insertUri
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (result == null) {
                // runCatching keeps a failed delete from escaping; null is cached for the name
                // either way.
                insertUri?.let { runCatching { resolver.delete(it, null, null) } }
            }
            uriCache[fileName] = result
        }
        return result
    }

    fun copyUriToFile(originUri: Uri?, targetFile: String?): Boolean {
        var copySuccess = false
        if (originUri != null) {
            val stringUri = originUri.toString()
            if (isExternalMediaUri(stringUri)) {
                val context = RuntimeContext.getApplicationContext()
                val resolver = context.contentResolver
                if (resolver != null) {
                    var inputStream: InputStream? = null
                    var outputStream: FileOutputStream? = null
                    var bufIn: BufferedInputStream? = null
                    var bufOut: BufferedOutputStream? = null
                    try {
                        inputStream = resolver.openInputStream(originUri)
                        // FileOutputStream creates or truncates targetFile, so a copy that fails
                        // partway leaves a partial file behind.
                        outputStream = FileOutputStream(File(targetFile))
                        bufIn = BufferedInputStream(inputStream)
                        bufOut = BufferedOutputStream(outputStream)
                        val buffer = ByteArray(1024)
                        var len = 0
                        while (bufIn.read(buffer).also { len = it } != -1) {
                            bufOut.write(buffer, 0, len)
                            bufOut.flush()
                        }
                        copySuccess = true
                    } catch (e: Exception) {
                        // a failed copy is reported through the return value
                    } finally {
                        // Closing bufOut flushes it and closes outputStream too, so the later
                        // close calls meet streams that are already closed.
                        if (null != bufOut) {
                            try {
                                bufOut.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        if (null != bufIn) {
                            try {
                                bufIn.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        if (null != inputStream) {
                            try {
                                inputStream.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        if (null != outputStream) {
                            try {
                                outputStream.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
        return copySuccess
    }

    /**
     * Returns the target path whether or not the copy succeeded; callers can only detect failure
     * by checking the file. When storage is not mounted, tempDir stays null and the name is
     * resolved against the process working directory.
     */
    fun copyToTempFile(uri: Uri, fileName: String): String {
        var tempDir: File? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            tempDir =
                File(BasicConfig.getInstance().appContext.externalCacheDir, "import_temp")
        }
        if (tempDir != null && !tempDir.exists()) {
            // mkdir creates only this last level, so the external cache directory must already
            // exist.
            tempDir.mkdir()
        }
        val targetFile = File(tempDir, fileName)
        val destPath = targetFile.absolutePath
        copyUriToFile(uri, destPath)
        return destPath
    }

    /**
     * Deletes the import_temp folder that copyToTempFile fills, with all its contents. It does
     * nothing when storage is not mounted or the folder is absent.
     */
    fun clearTempDir() {
        var tempDir: File? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            tempDir =
                File(BasicConfig.getInstance().appContext.externalCacheDir, "import_temp")
        }
        if (tempDir != null && tempDir.exists()) {
            tempDir.deleteRecursively()
        }
    }

    /**
     * Null context or uri gives null; otherwise the provider's type, which can itself be null for
     * an unknown Uri.
     */
    fun getMimeType(context: Context?, uri: Uri?): String? {
        return if (uri == null || context == null) {
            null
        } else context.contentResolver.getType(uri)
    }

    fun isExternalMediaUri(path: String): Boolean {
        return !TextUtils.isEmpty(path) && path.startsWith("content://media/external")
    }
}
