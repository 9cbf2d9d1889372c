package com.ai.fly.video.preview

import app.video.UrlChecker
import app.video.channel.VideoSelector
import com.lib.player.core.VideoPlayer

/**
 * Hands the url of the player callback to VideoSelector together with the moment's alternative videos.
 */
class TransitionPlayInterceptor(
    private val playerSource: VideoPlayer,
    private val fragment: VideoPreviewItemFragment,
    quicUrl: String?,
    private val videoUrl: String?
) : UrlChecker {
    /**
     * fragment.item is read at call time, so the alternative video list always matches the
     * currently bound moment.
     */
    override fun interceptPlay(url: String, totalBytes: Int, readBytes: Int): Boolean {
        return VideoSelector.checkPlayUrl(playerSource, url, videoUrl, "", VideoSelector.convertTransItems(fragment.item?.tVideo?.vTransVideo))
    }
}
