/*
 * A timer task that reports the lower of time-based progress and the callback's own progress. It
 * reports only when the value rises, and stops the provider once it reaches 100.
 */
package app.filecache

import android.os.SystemClock
import app.log.Logger2
import java.util.TimerTask
import kotlin.math.min

/**
 * 进度更新任务
 *
 */
internal class ProgressTask : TimerTask() {

    lateinit var provider: ProgressProvider

    override fun run() {
        // startTime must come from SystemClock.uptimeMillis and duration must be in milliseconds;
        // for example, 500 ms into a 2000 ms duration gives 25.
        val elapsedProgress = (SystemClock.uptimeMillis() - provider.startTime) / provider.duration * 100
        // Taking the minimum keeps the bar from running ahead of either elapsed time or real
        // progress.
        val progress = min(elapsedProgress, provider.callback.progress)

        Logger2.logFormat(TAG, "do progress: %.1f %.1f %.1f", provider.callback.progress, provider.progress, elapsedProgress)

        // Reporting only on a rise keeps the listener's values monotonic.
        if (progress > provider.progress) {
            provider.progressData.onProgress(progress)
            provider.progress = progress
        }

        if (progress >= 100) {
            provider.stop()
        }
    }

    companion object {
        private val TAG = "ProgressProvider"
    }
}
