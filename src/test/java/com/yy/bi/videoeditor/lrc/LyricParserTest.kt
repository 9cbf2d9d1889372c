/*
 * Checks the lyric parser, the conversion to effect-lyric JSON and the spectrum processor against
 * small inputs built in each test. Lyric text goes through a helper that trims its indentation and
 * writes it to a file in a per-test temporary folder, since the parser takes a path. The spectrum
 * test builds a stereo 16-bit sine tone and checks which bin is strongest.
 */
package com.yy.bi.videoeditor.lrc

import com.google.gson.Gson
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo
import com.yy.bi.videoeditor.util.OrangeFilterUtil
import com.zalsaza.audio.FFTProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The template lyric file rules: line-by-line and word-by-word lyrics, the effect's lyric JSON, the rhythm spectrum. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LyricParserTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Every call overwrites the same a.lrc. trimIndent removes the raw string's shared indentation
     * so each tag starts its line.
     */
    private fun lrc(text: String): String = File(tmp.root, "a.lrc").apply { writeText(text.trimIndent()) }.path

    @Test
    fun lineLyricsEndWhereTheNextLineStarts() {
        val info = LyricParser.parseLyric(lrc("""
            [roll-type:1]
            [ti:ignored]
            [ori:start]
            [00:01.00]Hello
            [00:03.20]World
            [ori:end]
        """))
        // The roll-type tag sets the type, and the ti tag adds no line.
        assertEquals(1, info.type)
        assertEquals(2, info.lines.size)
        assertEquals(1000L, info.lines[0].startTime)
        // A line ends where the next one starts: 00:03.20 gives 3200 ms.
        assertEquals(3200L, info.lines[0].endTime)
        assertEquals("Hello", info.lines[0].text)
        // The last line has no successor, so its end stays 0, and the lyric's overall end is 0
        // too.
        assertEquals(0L, info.lines[1].endTime)
        assertEquals(1000, info.startTime)
        assertEquals(0, info.endTime)
    }

    @Test
    fun wordLyricsSplitIntoTimedWords() {
        val info = LyricParser.parseLyric(lrc("""
            [roll-type:2]
            [ori:start]
            [00:01.00]<0,300>Hel<300,200>lo
            [00:02.50]<0,500>World
            [ori:end]
        """))
        val first = info.lines[0]
        assertEquals("Hello", first.text)
        assertEquals(listOf("Hel", "lo"), first.words.map { it.word })
        // Word offsets count from the line start: 1000 + 300 = 1300 for the second word.
        assertEquals(1300L, first.words[1].startTime)
        // The line ends where its last word ends: 1300 + 200 = 1500.
        assertEquals(1500L, first.endTime)
        assertEquals(1000, first.duration)
        // The overall end comes from the last word: 2500 + 0 + 500 = 3000.
        assertEquals(3000, info.endTime)
    }

    @Test
    fun missingFileGivesNoLines() {
        // A path that does not exist gives type 0 and no lines rather than an exception.
        val info = LyricParser.parseLyric(File(tmp.root, "none.lrc").path)
        assertEquals(0, info.type)
        assertTrue(info.lines.isEmpty())
    }

    @Test
    fun effectLyricJsonShiftsByTheOffsetAndDropsEndedLines() {
        // With an offset of 3000 ms, Gone ends at 3000, not after it, so it is dropped. Hello,
        // 3000 to 6000, becomes 0 to 3000, and World, starting at 6000, becomes 3000.
        val json = OrangeFilterUtil.lyricsToJson(lrc("""
            [roll-type:1]
            [ori:start]
            [00:01.00]Gone
            [00:03.00]Hello
            [00:06.00]World
            [ori:end]
        """), 3000, 0)
        val rows = Gson().fromJson(json, Array<OfLrcInfo>::class.java)
        assertEquals(listOf("Hello", "World"), rows.map { it.text })
        assertEquals(0L, rows[0].start)
        assertEquals(3000L, rows[0].finish)
        assertEquals(3000L, rows[1].start)
        // The last line has no end, so it runs to the open-ended finish (not shifted).
        assertEquals(99999999L, rows[1].finish)
    }

    @Test
    fun spectrumPeaksAtTheToneFrequency() {
        val fft = FFTProcessor()
        // A 1024-point transform gives 512 bins, the spectrum size read below.
        fft.setFftSize(1024)
        fft.setEnabled(true)
        // 2048 frames fill two transform windows; each frame is 4 bytes, two channels of 16-bit
        // samples.
        val frames = 2048
        val pcm = ByteArray(frames * 4)
        for (i in 0 until frames) {
            // A 1000 Hz sine sampled at 44100 Hz with amplitude 16000, within the 16-bit range.
            val s = (Math.sin(2 * Math.PI * 1000.0 * i / 44100.0) * 16000).toInt().toShort()
            for (c in 0..1) {
                // Little-endian, low byte first; both channels get the same sample.
                pcm[i * 4 + c * 2] = (s.toInt() and 0xff).toByte()
                pcm[i * 4 + c * 2 + 1] = (s.toInt() shr 8).toByte()
            }
        }
        fft.process(pcm, 0, pcm.size, 2)
        val spectrum = FloatArray(512)
        assertEquals(512, fft.getSpectrum(spectrum, 512))
        val peak = spectrum.indices.maxByOrNull { spectrum[it] }!!
        // Each bin is 44100 / 1024 ≈ 43.07 Hz wide, so 1000 Hz falls at bin ≈ 23.2; the range
        // 22..24 allows for leakage.
        assertTrue("peak at $peak", peak in 22..24)
    }
}
