package app.audio.analysis.io

import javazoom.jl.decoder.Bitstream
import javazoom.jl.decoder.Decoder
import javazoom.jl.decoder.SampleBuffer
import java.io.InputStream

/**
 * Decodes an MP3 stream (with JLayer) into mono float samples in -1..1; stereo frames are averaged.
 */
class Mp3Decoder(inputStream: InputStream) {

    private val bitstream = Bitstream(inputStream)
    private val decoder = Decoder()
    private var pending = FloatArray(0)
    private var pendingPos = 0
    private var ended = false

    /** Sample rate of the frames decoded so far; 44,100 Hz until the first frame is read. */
    var sampleRate: Int = 44_100
        private set

    /**
     * Fills [samples] from the start and returns how many were written; fewer than the array
     * holds only at the end of the stream, 0 once it is exhausted.
     */
    fun readSamples(samples: FloatArray): Int {
        var written = 0
        while (written < samples.size) {
            if (pendingPos >= pending.size && !decodeNextFrame()) break
            val n = minOf(samples.size - written, pending.size - pendingPos)
            System.arraycopy(pending, pendingPos, samples, written, n)
            pendingPos += n
            written += n
        }
        return written
    }

    private fun decodeNextFrame(): Boolean {
        if (ended) return false
        val header = bitstream.readFrame()
        if (header == null) {
            ended = true
            bitstream.close()
            return false
        }
        try {
            val output = decoder.decodeFrame(header, bitstream) as SampleBuffer
            sampleRate = output.sampleFrequency
            val channels = output.channelCount.coerceAtLeast(1)
            val buffer = output.buffer
            val frames = output.bufferLength / channels
            pending = FloatArray(frames)
            for (i in 0 until frames) {
                var sum = 0f
                for (c in 0 until channels) sum += buffer[i * channels + c]
                pending[i] = sum / channels / 32768f
            }
            pendingPos = 0
        } finally {
            bitstream.closeFrame()
        }
        return true
    }
}
