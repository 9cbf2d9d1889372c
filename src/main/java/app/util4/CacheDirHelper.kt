/*
 * Chooses a directory for cache files. Above API 28 it returns the external cache dir, or the
 * internal one when that is null. At or below API 28 it moves off the internal cache dir only when
 * external storage is mounted and WRITE_EXTERNAL_STORAGE is granted. It then tries the app's
 * writable external cache dir, and next a built Android/data/<package>/cache path under the
 * external storage root.
 */
package app.util4

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import java.io.File

/**
 * @desc 获取缓存目录，含有判断是否有SD卡权限。
 */
object CacheDirHelper {
    fun getCacheDir(context: Context): File {
        // Above API 28 the external cache dir is returned without any mount or permission check, or the internal cache dir when it is unavailable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return context.externalCacheDir ?: context.cacheDir
        } else {
            var result = context.cacheDir
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                if (!hasStoragePermission(context)) {
                    return result
                }
                // A null fallback leaves result as the internal cache dir.
                context.let { getExternalCacheDirOrFallback(it) }?.let { result = it }
            }
            return result
        }
    }

    fun hasStoragePermission(context: Context): Boolean {
        return context.checkCallingOrSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun getExternalCacheDirOrFallback(context: Context): File? {
        val ext = context.externalCacheDir
        if (ext != null && ext.canWrite()) {
            return context.externalCacheDir
        }
        //不能用app目录 存放临时文件的话 作为备份用
        val externalRootDirFile = File(File(Environment.getExternalStorageDirectory(), "Android"), "data")
        val dataDirFile = File(externalRootDirFile, context.packageName)
        val cacheDirFile = File(dataDirFile, "cache")
        // Null is returned when the directory is missing and cannot be created; an existing
        // directory must also be writable.
        if (!cacheDirFile.exists() && !cacheDirFile.mkdirs()) {
            return null
        } else {
            return if (cacheDirFile.canWrite()) cacheDirFile else null
        }
    }

}
