package app.audio.analysis

/**
 * A moving threshold over a series: each value's threshold is the mean of the values within
 * [historySize] / 2 either side, times [multiplier].
 */
class ThresholdFunction(private val historySize: Int, private val multiplier: Float) {

    fun filter(values: List<Float>): List<Float> {
        val thresholds = ArrayList<Float>(values.size)
        for (i in values.indices) {
            val start = maxOf(0, i - historySize / 2)
            val end = minOf(values.size - 1, i + historySize / 2)
            var sum = 0f
            for (j in start..end) sum += values[j]
            thresholds.add(sum / (end - start + 1) * multiplier)
        }
        return thresholds
    }
}
