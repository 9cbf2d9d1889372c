// Stand-in for com.dralavo.commonutil.util.AppCacheFileUtil from the maker's "commonutil" SDK, which
// no registry serves. Named directories are registered with a storage category and handed out as
// real directories under the app's cache or files directories.
package com.dralavo.commonutil.util

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.dralavo.commonutil.system.RuntimeContext
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

object AppCacheFileUtil {

    /**
     * Where a directory lives: Data* are the internal cache/files dirs, SDAndr* the app-specific
     * external ones, and SDExtStorage / SDDCIMExtStorage a folder named after the root dir in the
     * app-specific external files / DCIM dir.
     */
    enum class Category {
        DataCache, DataFiles, SDAndrCache, SDAndrFiles, SDExtStorage, SDDCIMExtStorage
    }

    /**
     * One registered directory. With [noMedia] set, a ".nomedia" file keeps media scanners out.
     */
    class CacheDir(val name: String, val category: Category, val noMedia: Boolean)

    @Volatile
    private var rootDir = "app"

    private val cacheDirs = ConcurrentHashMap<String, CacheDir>()

    /**
     * A null or empty name keeps the current root.
     */
    @JvmStatic
    fun setRootDir(root: String?) {
        if (!root.isNullOrEmpty()) {
            rootDir = root
        }
    }

    /**
     * A later entry with the same name replaces the earlier one.
     */
    @JvmStatic
    fun addCacheDir(dir: CacheDir) {
        cacheDirs[dir.name] = dir
    }

    /**
     * The directory registered as [name], created if missing. A name never registered lives in
     * the SDAndrCache category.
     */
    @JvmStatic
    fun getCacheDir(name: String): File {
        val entry = cacheDirs[name]
        val context = RuntimeContext.getApplicationContext()
        val dir = File(baseDir(context, entry?.category ?: Category.SDAndrCache), name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (entry != null && entry.noMedia) {
            val marker = File(dir, ".nomedia")
            if (!marker.exists()) {
                try {
                    marker.createNewFile()
                } catch (e: IOException) {
                    // The directory is still usable without the marker.
                }
            }
        }
        return dir
    }

    /**
     * Free space, in MB, of the volume that holds the external cache directory (the internal one
     * when there is no external storage).
     */
    @JvmStatic
    fun getAvailableSize(): Double {
        val context = RuntimeContext.getApplicationContext()
        val dir = context.externalCacheDir ?: context.cacheDir
        return try {
            val stat = StatFs(dir.absolutePath)
            stat.availableBytes / (1024.0 * 1024.0)
        } catch (e: IllegalArgumentException) {
            dir.usableSpace / (1024.0 * 1024.0)
        }
    }

    private fun baseDir(context: Context, category: Category): File {
        return when (category) {
            Category.DataCache -> context.cacheDir
            Category.DataFiles -> context.filesDir
            Category.SDAndrCache -> context.externalCacheDir ?: context.cacheDir
            Category.SDAndrFiles -> context.getExternalFilesDir(null) ?: context.filesDir
            Category.SDExtStorage -> File(context.getExternalFilesDir(null) ?: context.filesDir, rootDir)
            Category.SDDCIMExtStorage ->
                File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM) ?: context.filesDir, rootDir)
        }
    }
}
