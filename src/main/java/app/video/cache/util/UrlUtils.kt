package app.video.cache.util

import android.net.Uri

/**
 * URL helpers of the video cache: turns a source URL into the form the player opens.
 */
object UrlUtils {

    /**
     * A "file://" URL becomes its plain local path; any other URL has no other form here and gives
     * null, so the caller keeps the URL it has.
     */
    @JvmStatic
    fun resolveUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        if (url.startsWith("file://")) return Uri.parse(url).path
        return null
    }
}
