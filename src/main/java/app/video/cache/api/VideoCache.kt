/*
 * Contract for a video cache: enabled flag, directory, proxy URL for a source URL and a playback
 * listener.
 */
package app.video.cache.api

import app.video.cache.listener.PlaybackListener
import java.io.File

interface VideoCache {
    fun isCacheEnabled(): Boolean

    fun getCacheDir(): File?

    fun getProxyUrl(originUrl: String?): String?

    fun getListener(): PlaybackListener?
}
