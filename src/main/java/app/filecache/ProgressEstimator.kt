/*
 * Contract for a progress source: a base value, the current progress and a release step.
 */
package app.filecache

interface ProgressEstimator {
    val baseProgress: Int

    val progress: Double

    fun release()
}
