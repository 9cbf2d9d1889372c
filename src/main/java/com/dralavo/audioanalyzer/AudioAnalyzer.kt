/*
 * Splits an MP3 into rhythm segments: a worker thread decodes the file, turns it into spectra of
 * 1024 samples advanced by 512, feeds each spectrum to an onset detector, then hands the onset
 * list to a DivideListener. Callback2 gives the detector's call order: init once, processSpectrum
 * per frame, then getOnsets.
 */
package com.dralavo.audioanalyzer

import app.audio.onset.SpectralFluxOnsetDetector
import app.audio.analysis.spectrum.SpectrumProvider
import app.audio.analysis.io.Mp3Decoder
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.concurrent.thread

class AudioAnalyzer {

    /** An onset detector fed one spectrum per frame. */
    interface Callback2 {
        fun init(size: Int)

        fun processSpectrum(spectrumProvider: SpectrumProvider, spectrum: FloatArray)

        /** Seconds between successive onsets, the last gap running to the end of the track. */
        fun getOnsets(): ArrayList<Float>
    }

    companion object {

        /**
         * Divide Audio By Rhythm
         */
        fun divideAudioByRhythm(mp3FilePath: String, divideAudioByRhythmListener: DivideListener) {
            val detector = SpectralFluxOnsetDetector(512)
            val mp3file = File(mp3FilePath)
            // A missing file is reported at once on the caller's thread and no worker starts;
            // every later callback arrives on the worker thread.
            if (!mp3file.exists()) {
                divideAudioByRhythmListener.onError("MP3 File Not Found")
                return
            }
            thread {
                println("Fragmenting Starting")
                var stream: FileInputStream? = null
                try {
                    stream = FileInputStream(mp3FilePath)
                    val decoder = Mp3Decoder(stream)
                    val spectrumProvider = SpectrumProvider(decoder, 1024, 512, true)
                    var spec = spectrumProvider.nextSpectrum()
                    // The first spectrum is read before the loop so that its length can size the
                    // detector before any frame is processed.
                    detector.init(spec.size)
                    // do-while processes the first spectrum, which was already read, and stops
                    // once nextSpectrum returns null at the end of the stream.
                    do {
                        detector.processSpectrum(spectrumProvider, spec)
                        spec = spectrumProvider.nextSpectrum()
                    } while (spec != null)
                    divideAudioByRhythmListener.onDivided(detector.getOnsets())
                } catch (e:Exception){
                    e.printStackTrace()
                    // Any decoding or detection failure goes to onError, using the exception's
                    // string form when its message is null.
                    divideAudioByRhythmListener.onError(e.message ?: e.toString())
                } finally {
                    // Closed after both success and failure; stays null if opening the file threw.
                    stream?.close()
                }
            }
        }
    }

    interface DivideListener {
        @Throws(IOException::class)
        fun onDivided(onsets: ArrayList<Float>) : Unit
        fun onError(error: String): Unit
    }
}
