package app.share.manager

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
    }
}
