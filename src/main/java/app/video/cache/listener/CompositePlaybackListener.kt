/*
 * Fans each playback event and statistics report out to the listeners given at construction, in
 * argument order, skipping null entries. The array is the captured vararg and nothing here
 * reassigns it.
 */
package app.video.cache.listener

open class CompositePlaybackListener(vararg currCallback: PlaybackListener?) : PlaybackListener {

    private var listeners: Array<out PlaybackListener?> = currCallback

    override fun onPlayEvent(url: String, type: Int, value: Int) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it?.onPlayEvent(url, type, value)
            }
        }
    }

    override fun onStatistics(url: String, statistics: String, firstFrameMs: String) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it?.onStatistics(url, statistics, firstFrameMs)
            }
        }
    }
}
