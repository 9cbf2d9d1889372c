package app.filecache

import android.os.SystemClock
import kotlin.math.min

class TimedProgress
/***
 * 基于时间计算出来的进度
 *
 * @param durationMs 进度速度系数，未完成时进度最高到80，完成后最高到100
 * @param weight 此进度占总进度权重
 */ constructor(@JvmField val durationMs: Double = 0.5, @JvmField val weight: Int = 5) :
    ProgressEstimator {
    @JvmField
    var startTime: Long = 0
    @JvmField
    var finished = false

    override val progress: Double
        get() {
            // A startTime of 0 means not started. With durationMs 0.5, 200 ms since startTime
            // gives 200 / 0.5 / 10 = 40.
            return if (startTime == 0L) 0.0 else min(
                if (finished) 100.0 else 80.0,
                (SystemClock.uptimeMillis() - startTime) / durationMs / 10
            )
        }

    override val baseProgress: Int
        get() = weight

    override fun release() {
        startTime = 0
        finished = false
    }
}
