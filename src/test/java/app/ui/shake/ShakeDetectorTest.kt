/*
 * Feeds ShakeDetector synthetic accelerometer samples, 20 ms apart in nanoseconds, and counts the
 * listener's onShake calls.
 */
package app.ui.shake

import org.junit.Assert.assertEquals
import org.junit.Test

/** The shake rule: most samples of half a second above the threshold make one shake. */
class ShakeDetectorTest {

    private var shakes = 0
    private val detector = ShakeDetector(object : ShakeDetector.ShakeListener {
        override fun onShake() { shakes++ }
    })

    @Test
    fun restingDeviceNeverShakes() {
        for (i in 0 until 50) detector.onSample(i * 20_000_000L, 0f, 0f, 9.81f)
        assertEquals(0, shakes)
    }

    @Test
    fun halfASecondOfHardMovementIsOneShakeThenTheWindowStartsOver() {
        // Fourteen hard samples must give exactly one shake, not one for each later sample.
        for (i in 0 until 14) detector.onSample(i * 20_000_000L, 15f, 5f, 9.81f)
        assertEquals(1, shakes)
    }

    @Test
    fun aSingleJoltIsNotAShake() {
        // One strong sample followed by rest must not count as a shake.
        detector.onSample(0L, 30f, 0f, 0f)
        for (i in 1 until 30) detector.onSample(i * 20_000_000L, 0f, 0f, 9.81f)
        assertEquals(0, shakes)
    }
}
