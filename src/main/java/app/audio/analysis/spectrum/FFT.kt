package app.audio.analysis.spectrum

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Radix-2 FFT of a real signal of [timeSize] samples (a power of two) at [sampleRate] Hz. The
 * spectrum holds timeSize / 2 + 1 magnitudes, bin i standing for i * sampleRate / timeSize Hz.
 */
class FFT(val timeSize: Int, val sampleRate: Float) {

    init {
        require(timeSize > 0 && timeSize and (timeSize - 1) == 0) { "timeSize must be a power of two: $timeSize" }
    }

    private val real = FloatArray(timeSize)
    private val imag = FloatArray(timeSize)
    private val spectrum = FloatArray(timeSize / 2 + 1)
    private val reversed = IntArray(timeSize).also { table ->
        val bits = Integer.numberOfTrailingZeros(timeSize)
        for (i in 0 until timeSize) table[i] = Integer.reverse(i) ushr (32 - bits)
    }

    /** Width of one bin in Hz. */
    fun getBandWidth(): Float = sampleRate / timeSize

    /** The bin whose centre is nearest to [freq], clamped to the spectrum. */
    fun freqToIndex(freq: Float): Int {
        if (freq < getBandWidth() / 2) return 0
        if (freq > sampleRate / 2 - getBandWidth() / 2) return spectrum.size - 1
        return Math.round(freq / getBandWidth())
    }

    fun getSpectrum(): FloatArray = spectrum

    /** Transforms [samples] (timeSize long) and fills the magnitude spectrum. */
    fun forward(samples: FloatArray) {
        require(samples.size == timeSize) { "expected $timeSize samples, got ${samples.size}" }
        for (i in 0 until timeSize) {
            real[i] = samples[reversed[i]]
            imag[i] = 0f
        }
        var half = 1
        while (half < timeSize) {
            val step = -PI / half
            for (k in 0 until half) {
                val wr = cos(step * k).toFloat()
                val wi = sin(step * k).toFloat()
                var i = k
                while (i < timeSize) {
                    val j = i + half
                    val tr = wr * real[j] - wi * imag[j]
                    val ti = wr * imag[j] + wi * real[j]
                    real[j] = real[i] - tr
                    imag[j] = imag[i] - ti
                    real[i] += tr
                    imag[i] += ti
                    i += half * 2
                }
            }
            half *= 2
        }
        for (i in spectrum.indices) {
            spectrum[i] = sqrt(real[i] * real[i] + imag[i] * imag[i])
        }
    }
}
