/*
 * Combines several ProgressEstimator steps into one: the total weight is the sum of every step's
 * baseProgress, and progress is the weighted average of the steps' progress. The steps list must
 * be assigned before any getter or release runs.
 */
package app.filecache

/***
 * 一个复合进度器
 */
class CompositeProgress : ProgressEstimator {
    lateinit var steps: List<ProgressEstimator>
    @JvmField
    var cachedWeight = 0

    override val baseProgress: Int
        get() {
            // Zero means not summed yet, so the total is computed once and kept until release
            // clears it.
            if (cachedWeight == 0) {
                var baseSum = 0
                for (step in steps) {
                    baseSum += step.baseProgress
                }
                cachedWeight = baseSum
            }
            return cachedWeight
        }


    override val progress: Double
        get() {
            var progressSum = 0.0
            for (step in steps) {
                progressSum += (step.progress * step.baseProgress).toDouble()
            }
            // Steps weighted 5 and 85 at progress 100 and 50 give (500 + 4250) / 90 ≈ 52.8.
            return 1.0F * progressSum / baseProgress
        }

    override fun release() {
        cachedWeight = 0
        for (step in steps) {
            step.release()
        }
    }
}
