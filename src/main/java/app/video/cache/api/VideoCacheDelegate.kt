/*
 * Forwards each VideoCache call to the implementation set through setDelegate. With none set,
 * caching reports enabled while directory, proxy URL and listener are all null.
 */
package app.video.cache.api

import app.video.cache.listener.PlaybackListener
import java.io.File

object VideoCacheDelegate : VideoCache {

    private var delegate: VideoCache? = null

    override fun isCacheEnabled(): Boolean = delegate?.isCacheEnabled() ?: true

    override fun getCacheDir(): File? = delegate?.getCacheDir()

    override fun getProxyUrl(originUrl: String?): String? = delegate?.getProxyUrl(originUrl)

    override fun getListener(): PlaybackListener? {
        return delegate?.getListener()
    }

    fun setDelegate(videoCache: VideoCache?) {
        delegate = videoCache
    }
}
