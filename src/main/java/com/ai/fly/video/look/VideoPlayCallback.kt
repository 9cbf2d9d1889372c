package com.ai.fly.video.look

import app.video.UrlChecker
import app.video.channel.VideoSelector
import app.video.cache.player.VideoPlayer

class VideoPlayCallback(private val player: VideoPlayer, private val fragment: VideoLookItemFragment,
                        private val quicUrl: String?, private val videoUrl: String?) : UrlChecker {

    /**
     * Checks a loaded URL against the plain and QUIC URLs and the moment's preview transcodes.
     * momentWrap is read on each call.
     */
    override fun isValidUrl(url: String, width: Int, height: Int): Boolean {
        return VideoSelector.matchVideo(player, url, videoUrl, quicUrl ?: "",
                VideoSelector.convertToPreviewVideos(fragment.momentWrap?.tVideo?.vTransVideo))
    }

}
