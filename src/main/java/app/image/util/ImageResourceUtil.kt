/*
 * Holds the shared state behind URL parsing: an LRU map from resource path to finished URL, a
 * fixed scale factor, and a speed-based index offset taken from an ImageSizeConfig that is built
 * when the object initializes.
 */
package app.image.util

import androidx.collection.LruCache
import com.bi.basesdk.image.util.ImageSizeConfig
import com.bi.basesdk.util.downloadspeed.DownloadSpeedMonitor
import app.log.Logger

object ImageResourceUtil {

    /**
     * Keeps at most 1024 path-to-URL entries and evicts the least recently used one.
     */
    private val urlCache = LruCache<String, String>(1024)

    private var sizeConfig: ImageSizeConfig? = null

    init {
        initSizeConfig()
    }

    /**
     * 强制缩放比
     */
    fun getScale(): Float {
        // The constant 0.9 multiplies the requested width in parseDefaultImageResource.
        return 0.9f
    }

    /**
     * 通过网络测速修正
     */
    fun getSpeedOffset(): Int {
        var offset = 0

        val speed = DownloadSpeedMonitor.getDownloadSpeed()
        // The offset stays 0 when no speed has been measured, i.e. a speed of zero or less, or
        // when no config exists.
        if (speed > 0) {
            val s = sizeConfig
            if (s != null) {
                offset = s.findQualityOffset(speed)
            }
        }

        Logger.info("ImageResourceUtil", "Speed Offset $speed -> $offset")

        return offset
    }

    /**
     * 获取已经缓存的URL
     */
    fun getCachedUrl(path: String): String? {
        return urlCache.get(path)
    }

    /**
     * 缓存URL
     */
    fun cacheUrl(path: String, url: String) {
        urlCache.put(path, url)
    }


    /**
     * Runs once from init and only creates the config if none exists yet.
     */
    private fun initSizeConfig() {
        if (sizeConfig == null) {
            sizeConfig = ImageSizeConfig(emptyList(), emptyList())
        }
    }
}
