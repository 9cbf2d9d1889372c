/*
 * Turns a stream of spectra into onset timings: init sizes the previous-spectrum buffer and
 * creates one flux list per band, processSpectrum appends each band's rectified flux per frame,
 * and getOnsets thresholds, ranks, thins and converts the peaks. init must run first, since
 * lastSpectrum is lateinit and spectralFlux starts empty.
 */
package app.audio.onset

import com.dralavo.audioanalyzer.AudioAnalyzer
import app.audio.analysis.ThresholdFunction
import app.audio.analysis.spectrum.SpectrumProvider

class SpectralFluxOnsetDetector(private val hopSize: Int): AudioAnalyzer.Callback2 {

    /**
     * Read as low/high pairs, giving two bands, 80–4000 Hz and 4000–10000 Hz; band b uses entries
     * 2b and 2b+1.
     */
    private val bandEdges = floatArrayOf(80.0f, 4_000.0f, 4_000.0f, 10_000.0f)// hz
    private val filterLength = 50 // passed to each threshold filter
    private val thresholds = floatArrayOf(2.0f, 2.0f, 2.0f) // per-band threshold filter parameter
    private lateinit var lastSpectrum: FloatArray
    /**
     * One list per band with one value per processed frame; list position is the frame index used
     * later as the onset index.
     */
    private val spectralFlux = ArrayList<ArrayList<Float>>()

    private object ValueDescComparator : Comparator<HashMap<String, Float>> {
        override fun compare(a: HashMap<String, Float>, b: HashMap<String, Float>): Int {
            return if (a["value"]!! < b["value"]!!) {
                1
            } else if (a["value"]!! > b["value"]!!) {
                -1
            } else {
                0
            }
        }
    }

    private object IndexAscComparator : Comparator<HashMap<String, Float>> {
        override fun compare(a: HashMap<String, Float>, b: HashMap<String, Float>): Int {
            return if (a["index"]!! > b["index"]!!) {
                1
            } else if (a["index"]!! < b["index"]!!) {
                -1
            } else {
                0
            }
        }
    }

    // returns an ArrayList of Float times between each onset
    override fun getOnsets(): ArrayList<Float> {
        // apply threshold filters to spectral flux
        val thresholdedFlux = ArrayList<List<Float>>()
        for (band in 0..<bandEdges.size/2) {
            thresholdedFlux.add(ThresholdFunction(filterLength, thresholds[band]).filter(spectralFlux[band]))
        }



        // generate vault of "onset" candidates
        val onsetCandidates = ArrayList<HashMap<String, Float>>()
        var fluxAvg = 0f

        for (band in 0..<bandEdges.size/2) {
            // get the band's mean spectral flux
            fluxAvg = 0f
            for (flux in spectralFlux[band]) {
                fluxAvg += flux
            }
            // With no frames the mean is NaN, every comparison below is false and no candidates
            // are produced.
            fluxAvg /= spectralFlux[band].size

            // add peaks to candidate vault
            for (v in 0..<spectralFlux[band].size) {
                // Both bands write into one list, so the same frame can appear twice.
                if (spectralFlux[band][v] - thresholdedFlux[band][v] > 0 && spectralFlux[band][v] > fluxAvg) {
                                 val peak = HashMap<String, Float>()
                                 peak["value"] = spectralFlux[band][v]
                                 peak["index"] = v.toFloat()
                                onsetCandidates.add(peak)
                }
            }
        }

        // sort candidate vault by value, descending
        onsetCandidates.sortWith(ValueDescComparator)

        // filter out low energy candidates
        val topPercent = (onsetCandidates.size*0.05).toInt()
        // Keeps the top 5%, truncated: 250 candidates give 12, and fewer than 20 give none. The
        // sublist is a view, so the add below also lands in onsetCandidates.
        val topCandidates = onsetCandidates.subList(0, topPercent)
        val endOfSong = HashMap<String, Float>()
        endOfSong["value"] = 0.0f
        // The end marker makes the final gap run from the last onset to the last frame.
        endOfSong["index"] = spectralFlux[0].size.toFloat()
        topCandidates.add(endOfSong)

        // sort ascending
        topCandidates.sortWith(IndexAscComparator)

        // delete duplicates
        var i = topCandidates.size
        // Walks backward so removals don't shift unvisited positions; after the index sort, equal
        // frames are adjacent.
        while(--i >= 0) {
            if (i > 0 && topCandidates[i]["index"]!!.toInt() == topCandidates[i-1]["index"]!!.toInt()) {
                topCandidates.removeAt(i)
            }
        }

        // merge candidates within 100 indices of each other
        var lastVal = Int.MAX_VALUE
        // lastVal is an anchor, with MAX_VALUE meaning none: a candidate above anchor-100 is
        // dropped, and one below it is kept and clears the anchor so the next becomes one. With
        // the end marker at 500, 450 is removed and 360 is kept.
        i = topCandidates.size-1
        while(i >= 0) {
             val index = topCandidates[i]["index"]!!.toInt()
            if (lastVal != Int.MAX_VALUE) {
                // too close to the last kept onset, delete
                if (index > lastVal - 100) {
                    topCandidates.removeAt(i)
                }
            } else {
                lastVal = index
            }
            if (index < lastVal - 100 && lastVal != Int.MAX_VALUE) {
                lastVal = Int.MAX_VALUE
            }
            i--
        }

        var lastOnset = 0f
        val onsetTimes = ArrayList<Float>()
        for (onset in topCandidates) {
            // The float literal keeps the division from truncating; hopSize 512 and frame 86 give
            // about 1.0 s.
            val roundTime = onset["index"]!! * (hopSize / 44_100.0f)
            // Each entry is the gap from the previous onset, the first measured from zero.
            onsetTimes.add(roundTime - lastOnset)
            lastOnset = onset["index"]!! * (hopSize / 44_100.0f)
        }

        return onsetTimes
    }

    // initialize lastSpectrum and spectralFlux
    override fun init(size: Int) {
        lastSpectrum = FloatArray(size)
        for (band in 0..<bandEdges.size/2) {
            spectralFlux.add(ArrayList())
        }
    }

    // sum spectrum for each frequency band and add to spectralFlux
    override fun processSpectrum(spectrumProvider: SpectrumProvider, spectrum: FloatArray) {
        for (band in bandEdges.indices step 2) {
            val startIndex = spectrumProvider.getFft().freqToIndex(bandEdges[band])
            val endIndex = spectrumProvider.getFft().freqToIndex(bandEdges[band + 1])

            var asum = 0f
            if (startIndex <= endIndex) {
                // add the spectral flux from a to b to asum
                for (i in startIndex..endIndex) {
                    // On the first frame lastSpectrum is all zeros, so the whole spectrum counts
                    // as rising; spectrum must not exceed the init size or the copy below throws.
                    val diff = spectrum[i] - this.lastSpectrum[i]
                    // This equals max(diff, 0): a bin rising from 1 to 4 adds 3, a falling bin
                    // adds nothing.
                    asum += (diff + kotlin.math.abs(diff)) / 2
                }
            }
            spectralFlux[band/2].add(asum)
        }

        // set lastSpectrum to spectrum
        spectrum.copyInto(lastSpectrum)
    }
}
