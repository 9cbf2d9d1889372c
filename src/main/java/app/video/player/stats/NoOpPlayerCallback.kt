package app.video.player.stats

import app.video.cache.listener.PlaybackListener

/**
 * Every PlaybackListener callback has an empty body, so events and statistics are ignored.
 */
class NoOpPlayerCallback : PlaybackListener {

    /**
     * Callback for player event to report
     * @param url source video url
     * @param eventType event type
     * @param extra event extra data
     */
    override fun onPlayEvent(url: String, eventType: Int, extra: Int) {
    }

    /**
     * Callback for player event to report
     * @param url source video url
     * @param statistics detail player statistics
     * @param firstFrameMs render first frame
     */
    override fun onStatistics(url: String, statistics: String, firstFrameMs: String) {
    }
}
