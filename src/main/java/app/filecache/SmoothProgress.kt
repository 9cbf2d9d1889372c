/*
 * Time-driven progress for one weighted step. Progress grows with elapsed uptime between startTime
 * and endTime and never moves backwards. It stays below 100 until the outside value lastValue
 * reaches 100. A startTime of 0 means not started, and release sets it back there.
 */
package app.filecache

import android.os.SystemClock
import kotlin.math.min

class SmoothProgress
/***
 *
 * 优化过的时间进度条计算器
 *
 * @param weight 此进度占总进度权重
 */ @JvmOverloads constructor(@JvmField val weight: Int = 85) : ProgressEstimator {
    @JvmField
    var startTime: Long = 0
    // Until this is set, the divisor is huge and the time term stays close to 0.
    @JvmField
    var endTime: Long = Long.MAX_VALUE
    @JvmField
    var maxProgress = 0.0
    @JvmField
    var lastValue = 0.0 // remember the latest progress value given by outside

    override val progress: Double
        get() {
            if (startTime == 0L) {
                return 0.0
            }
            var timeProgress =
                1.0 * (SystemClock.uptimeMillis() - startTime) / (endTime - startTime) * 100
            // 如果没有完成，限制计时器的最大值
            if (lastValue != 100.0) {
                timeProgress = min(
                    timeProgress,
                    100 - 1.0 * 100 / weight
                )
            }
            // This also caps the value 20 points above lastValue: with lastValue 30, at most 50.
            timeProgress = min(100.0, min(lastValue + 20, timeProgress))
            if (maxProgress < timeProgress) {
                maxProgress = timeProgress
            }
            return maxProgress
        }

    override val baseProgress: Int
        get() = weight

    override fun release() {
        maxProgress = 0.0
        lastValue = maxProgress
        startTime = 0
    }
}
