/*
 * Deletes or measures a fixed list of cache directories on a background thread, then delivers the
 * outcome on the main thread. Both methods walk the shared companion list cacheDirs and skip
 * entries that are null or do not exist. The optional callback runs only after the whole list has
 * been processed.
 */
package app.cleanup

import com.dralavo.commonutil.util.AppCacheFileUtil
import app.media.util.FileUtils
import app.common.util.thread.ThreadUtils

/**
 * 缓存处理类
 */
class AppCacheCleaner {
    companion object CacheCleanerCompanion{
        /**
         * Entries can be null, and both methods check for that. The list names "clipface" twice;
         * calculateCacheSize applies distinct() so that directory's size is counted only once.
         */
        val cacheDirs = arrayOf(
            AppCacheFileUtil.getCacheDir("temp"),
            AppCacheFileUtil.getCacheDir("data"),
            AppCacheFileUtil.getCacheDir("fresco"),
            AppCacheFileUtil.getCacheDir("result_image"),
            AppCacheFileUtil.getCacheDir("upgrade"),
            AppCacheFileUtil.getCacheDir("images"),
            AppCacheFileUtil.getCacheDir("clipface"),
            AppCacheFileUtil.getCacheDir(".lyric"),
            AppCacheFileUtil.getCacheDir("clipface"),
            AppCacheFileUtil.getCacheDir("sdkmaterial"),
            AppCacheFileUtil.getCacheDir(".localVideo"),
            AppCacheFileUtil.getCacheDir("localVideoEdit"),
            AppCacheFileUtil.getCacheDir(".localVideoLibFont"),
            AppCacheFileUtil.getCacheDir("localVideoLibFont_Secondary"),
            AppCacheFileUtil.getCacheDir(".waterEffect"),
            AppCacheFileUtil.getCacheDir("localAlbumEdit"),
            AppCacheFileUtil.getCacheDir("wallpaper_flow_music"),
            AppCacheFileUtil.getCacheDir(".materialComponent"),
            AppCacheFileUtil.getCacheDir(".segmentCache")
            )
    }
    fun clearCache(callback: (() -> Unit)?) {
        ThreadUtils.runInBackground(Runnable {
            cacheDirs.forEach { file ->
                if (file != null && file.exists()) {
                    FileUtils.deleteRecursive(file)
                }
            }
            // This is posted only after every deletion has returned, so the callback can safely
            // re-read sizes or refresh the UI.
            ThreadUtils.runOnMainThread(Runnable {
                callback?.invoke()
            })
        })
    }

    fun calculateCacheSize(callback: ((String, Long) -> Unit)?) {
        ThreadUtils.runInBackground(Runnable {
            var cacheSize = 0L
            cacheDirs.distinct().forEach { file ->
                if (file != null && file.exists()) {
                    // Sizes are summed across the distinct existing directories into a single Long
                    // byte count.
                    cacheSize += FileUtils.getPathSize(file.absolutePath)
                }
            }
            // The callback receives both the readable string from formatSize and the raw byte
            // total, for example for display and for comparison.
            val formatSize = FileUtils.formatSize(cacheSize)
            ThreadUtils.runOnMainThread(Runnable {
                callback?.invoke(formatSize, cacheSize)
            })
        })
    }
}
