/*
 * Holds the state ProgressTask reads on each timer tick: start time, expected duration, last
 * reported progress, the progress source and the listener.
 */
package app.filecache

import app.log.Logger2
import java.util.Timer

/**
 * 进度提供
 */
class ProgressProvider {

    @JvmField
    var timer: Timer? = null

    @JvmField
    var progress: Double = 0.0

    @JvmField
    var startTime: Long = 0

    @JvmField
    var duration: Double = 0.0

    lateinit var callback: CompositeProgress

    lateinit var progressData: ProgressListener2

    /**
     * Throws if callback was never assigned, because it is lateinit.
     */
    fun stop() {
        timer?.cancel()
        timer = null

        progress = 0.0
        startTime = 0

        callback.release()

        Logger2.log(TAG, "stop do progress")
    }

    companion object {
        private val TAG = "ProgressProvider"
    }
}
