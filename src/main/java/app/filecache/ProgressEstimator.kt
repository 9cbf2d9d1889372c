package app.filecache

interface ProgressEstimator {
    fun getBaseProgress(): Int

    fun getProgress(): Double

    /**
     * Returns the estimator to its not-started state.
     */
    fun release()
}
