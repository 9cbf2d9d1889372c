package com.ai.fly.video.preview

import app.video.UrlChecker
import app.video.channel.VideoSelector
import app.video.cache.player.VideoPlayer

/**
 * Hands the url of the player callback to VideoSelector together with the moment's alternative videos.
 */
class TransitionPlayInterceptor(
    private val playerSource: VideoPlayer,
    private val fragment: VideoPreviewItemFragment,
    private val quicUrl: String?,
    private val videoUrl: String?
) : UrlChecker {
    /**
     * fragment.item is read at call time, so the alternative video list always matches the
     * currently bound moment.
     */
    override fun isValidUrl(url: String, rate: Int, size: Int): Boolean {
        return VideoSelector.matchVideo(playerSource, url, videoUrl, quicUrl ?: "", VideoSelector.convertToPreviewVideos(fragment.item?.tVideo?.vTransVideo))
    }
}
