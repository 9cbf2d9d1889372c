/*
 * Callbacks for playback events and statistics, each tagged with the media URL.
 */
package app.video.cache.listener

interface PlaybackListener {

    fun onPlayEvent(url: String, type: Int, value: Int)

    fun onStatistics(url: String, statistics: String, firstFrameMs: String)
}
