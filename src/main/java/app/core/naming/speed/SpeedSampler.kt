package app.core.naming.speed

/**
 * Measures a transfer speed over a sliding window of windowMs: add() records bytes as they arrive;
 * sample(minCover) gives the bytes per second over the window's samples, or 0 when no sample is
 * fresh or the samples span less than minCover of the window (too little to judge).
 */
class SpeedSampler(private val windowMs: Long) {

    private val samples = ArrayDeque<Pair<Long, Long>>()

    @Synchronized
    fun add(bytes: Long, now: Long = System.currentTimeMillis()) {
        samples.addLast(now to bytes)
        drop(now)
    }

    @Synchronized
    fun sample(minCover: Float, now: Long = System.currentTimeMillis()): Long {
        drop(now)
        if (samples.isEmpty()) return 0
        val span = now - samples.first().first
        if (span <= 0 || span < windowMs * minCover) return 0
        return samples.sumOf { it.second } * 1000 / span
    }

    @Synchronized
    fun reset() = samples.clear()

    private fun drop(now: Long) {
        while (samples.isNotEmpty() && now - samples.first().first > windowMs) samples.removeFirst()
    }
}
