package app.share.manager

import app.video.cache.VideoCacheDir
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * Video preloading into the video cache directory (VideoCacheDir). Players keep their disk cache
 * under [getCacheDirName] inside that directory; the file preloading at the moment is named by
 * [getCurrentFileName] so that cache clean-up spares it.
 */
class PreloadManager private constructor() {

    companion object {
        private val sInstance by lazy { PreloadManager() }

        @JvmStatic
        fun getInstance(): PreloadManager = sInstance

        /** How much of each video is preloaded: 512 KB. */
        const val PRELOAD_BYTES = 512 * 1024
    }

    @Volatile
    private var currentFileName: String? = null

    /** The sub-directory of the video cache directory the players cache into. */
    fun getCacheDirName(): String = "vod"

    /** The name of the file being preloaded now, or null when no preload runs. */
    fun getCurrentFileName(): String? = currentFileName

    /** The device id and country the preload requests are made for (set at start-up). */
    @Volatile
    var deviceId: String = ""

    @Volatile
    var country: String = ""

    @Volatile
    private var started = false

    /** Start-up: preloading may begin from now on (nothing is queued yet at this point). */
    fun preload() {
        started = true
        drain()
    }

    /** Told when the head of a video has been stored in the cache. */
    interface Listener {
        fun onPreloaded(url: String, file: File)
    }

    private var listener: Listener? = null
    private val queue = ArrayDeque<String>()
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "video-preload").apply { isDaemon = true } }

    /** While false, nothing new is queued and queued work is dropped. */
    @Volatile
    var enabled: Boolean = true
        set(value) {
            field = value
            if (!value) clear()
        }

    /** While paused, queued work waits (a running download finishes). */
    @Volatile
    var paused: Boolean = false
        set(value) {
            field = value
            if (!value) drain()
        }

    fun setPreloadEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Queues the sources (in order, each URL once) for their first [PRELOAD_BYTES] to be cached. */
    fun preload(sources: List<VideoSource>?) {
        if (!enabled || sources == null) return
        synchronized(queue) {
            sources.mapNotNull { it.url }.distinct().filter { it.startsWith("http") && !queue.contains(it) }
                .forEach { queue.addLast(it) }
        }
        drain()
    }

    /** Drops all queued (not yet started) preloads. */
    fun clear() {
        synchronized(queue) { queue.clear() }
    }

    fun release() {
        clear()
        listener = null
    }

    private fun drain() {
        if (!started || paused || !enabled) return
        executor.execute {
            while (started && !paused && enabled) {
                val url = synchronized(queue) { queue.removeFirstOrNull() } ?: break
                fetchHead(url)
            }
        }
    }

    /** The cache file of one URL: <video cache>/<cache dir name>/<md5 of url>. */
    fun cacheFileOf(url: String): File? {
        val dir = VideoCacheDir.getCacheDir() ?: return null
        val md5 = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        return File(File(dir, getCacheDirName()), md5)
    }

    private fun fetchHead(url: String) {
        val file = cacheFileOf(url) ?: return
        if (file.length() > 0) return
        currentFileName = file.name
        try {
            file.parentFile?.mkdirs()
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.setRequestProperty("Range", "bytes=0-${PRELOAD_BYTES - 1}")
            try {
                if (conn.responseCode !in 200..299) return
                conn.inputStream.use { input ->
                    file.outputStream().use { out ->
                        val buf = ByteArray(8192)
                        var total = 0
                        while (total < PRELOAD_BYTES) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            total += n
                        }
                    }
                }
            } finally {
                conn.disconnect()
            }
            listener?.onPreloaded(url, file)
        } catch (e: Exception) {
            file.delete()
        } finally {
            currentFileName = null
        }
    }
}
