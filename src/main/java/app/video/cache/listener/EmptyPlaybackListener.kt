/*
 * PlaybackListener whose methods ignore their arguments; being open, subclasses override only the
 * callbacks they need.
 */
package app.video.cache.listener

open class EmptyPlaybackListener : PlaybackListener {

    override fun onPlayEvent(url: String, type: Int, value: Int) = Unit

    override fun onStatistics(url: String, statistics: String, firstFrameMs: String) = Unit
}
