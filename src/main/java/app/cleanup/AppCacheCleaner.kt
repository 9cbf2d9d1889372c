package app.cleanup

import com.dralavo.commonutil.util.AppCacheFileUtil
import app.feedback.log.FileUtils
import app.common.thread.ThreadUtils

/**
 * 缓存处理类
 */
class AppCacheCleaner {
    companion object CacheCleanerCompanion{
        /**
         * These directories are resolved once, when the companion loads. Both clearing and size
         * calculation walk this same list, so an added entry affects both.
         */
        val cacheDirs = arrayOf(
            AppCacheFileUtil.f("temp"),
            AppCacheFileUtil.f("data"),
            AppCacheFileUtil.f("fresco"),
            AppCacheFileUtil.f("result_image"),
            AppCacheFileUtil.f("upgrade"),
            AppCacheFileUtil.f("images"),
            AppCacheFileUtil.f("clipface"),
            AppCacheFileUtil.f(".lyric"),
            AppCacheFileUtil.f("clipface"),
            AppCacheFileUtil.f("sdkmaterial"),
            AppCacheFileUtil.f(".localVideo"),
            AppCacheFileUtil.f("localVideoEdit"),
            AppCacheFileUtil.f(".localVideoLibFont"),
            AppCacheFileUtil.f("localVideoLibFont_Secondary"),
            AppCacheFileUtil.f(".waterEffect"),
            AppCacheFileUtil.f("localAlbumEdit"),
            AppCacheFileUtil.f("wallpaper_flow_music"),
            AppCacheFileUtil.f(".materialComponent"),
            AppCacheFileUtil.f(".segmentCache")
            )
    }
    fun clearCache(callback: (() -> Unit)?) {
        // Deletion runs off the main thread. The callback is posted to the main thread only after
        // every directory is processed.
        ThreadUtils.runInBackground(Runnable {
            cacheDirs.forEach { file ->
                if (file != null && file.exists()) {
                    FileUtils.deleteRecursive(file)
                }
            }
            ThreadUtils.runOnMainThread(Runnable {
                callback?.invoke()
            })
        })
    }

    /**
     * The callback gets the formatted text and the raw summed total, both on the main thread.
     */
    fun calculateCacheSize(callback: ((String, Long) -> Unit)?) {
        ThreadUtils.runInBackground(Runnable {
            var cacheSize = 0L
            cacheDirs.forEach { file ->
                if (file != null && file.exists()) {
                    cacheSize += FileUtils.getPathSize(file.absolutePath)
                }
            }
            val formatSize = FileUtils.formatSize(cacheSize)
            ThreadUtils.runOnMainThread(Runnable {
                callback?.invoke(formatSize, cacheSize)
            })
        })
    }
}
