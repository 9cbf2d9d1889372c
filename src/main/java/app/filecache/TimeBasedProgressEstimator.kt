/*
 * Estimates progress from uptime elapsed between startTime and endTime, which callers set. release
 * returns it to the not-started state, in which progress reads 0.
 */
package app.filecache

import android.os.SystemClock

class TimeBasedProgressEstimator(baseProgress: Int = 85) : ProgressEstimator {
    var baseTime: Double = 0.0       //基础预估时间
    var lastProgress: Double = 0.0       //上一次的进度值
    var startTime: Long = 0          //开始的时间 0代表未开始
    var endTime: Long = Long.MAX_VALUE   //结束时间

    override val progress: Double
        get() {
        if (startTime != 0L) {
            val time = SystemClock.uptimeMillis()
            // The elapsed share as a percentage is clamped to baseTime..baseTime+25 and capped at
            // 100. With baseTime 40, half elapsed gives 50 and 90% elapsed gives 65. Keeping
            // lastProgress means the value never goes down.
            var newProgress = (time - startTime) * 1.0 / (endTime - startTime) * 100
            newProgress = Math.min(100.0, Math.min(baseTime + 25, Math.max(newProgress, baseTime)))
            if (lastProgress < newProgress) {
                lastProgress = newProgress
            }
            return lastProgress
        } else {
            return 0.0
        }
    }

    override val baseProgress: Int = baseProgress

    override fun release() {
        baseTime = 0.0
        lastProgress = 0.0
        startTime = 0
    }
}
