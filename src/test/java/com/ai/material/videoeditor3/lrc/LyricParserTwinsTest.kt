/*
 * Checks that the v3 lyric parser reads a temporary .lrc file the same way the v2 parser does, for
 * both plain lines and word-timed lines, including their times in milliseconds.
 */
package com.ai.material.videoeditor3.lrc

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The v3 lyric parser reads line and word-timed lyrics as its v2 twin does (text, and word times from the line start). */
@RunWith(RobolectricTestRunner::class)
class LyricParserTwinsTest {

    /**
     * Writes a roll-type header, then the lines between the ori start and end markers, to a fresh
     * temp file.
     */
    private fun lrc(rollType: Int, vararg lines: String): String {
        val file = File.createTempFile("lyric", ".lrc")
        file.writeText((listOf("[roll-type:$rollType]", "[ori:start]") + lines + "[ori:end]").joinToString("\n"))
        return file.path
    }

    @Test
    fun wordTimedLinesGiveTheSameWordsAsV2() {
        val path = lrc(2, "[01:23.45]<0,300>Hap<300,200>py <500,400>day")
        val v3 = LyricParser.parseLyric(path).lyricList.single()
        val v2 = com.yy.bi.videoeditor.lrc.LyricParser.parseLyric(path).lines.single()
        assertEquals("Happy day", v3.lyric)
        assertEquals(v2.text, v3.lyric)
        assertEquals(v2.words.map { Triple(it.startTime, it.endTime, it.word) }, v3.lyricWords.map { Triple(it.start, it.end, it.word) })
        // The line starts at 01:23.45, which is 83 s plus 450 ms, or 83450. Word offsets of 0, 300
        // and 500 give the starts shown.
        assertEquals(listOf(83450L, 83750L, 83950L), v3.lyricWords.map { it.start })
        // The last word starts at 83950 and lasts 400 ms, so the line ends at 84350.
        assertEquals(84350L, v3.end)
    }

    @Test
    fun plainLinesKeepTheirText() {
        val path = lrc(1, "[00:01.00]Happy birthday", "[00:03.50]to you")
        assertEquals(listOf("Happy birthday", "to you"), LyricParser.parseLyric(path).lyricList.map { it.lyric })
        // 00:01.00 is read as 1000 ms and 00:03.50 as 3500 ms.
        assertEquals(listOf(1000L, 3500L), LyricParser.parseLyric(path).lyricList.map { it.start })
    }

    @Test
    fun millisecondFractionsAreReadAsMilliseconds() {
        val path = lrc(1, "[00:00.280]Happy birthday", "[00:30.794]to you")
        // A three-digit fraction is taken as milliseconds, so .280 becomes 280 ms, not 2800 ms.
        assertEquals(listOf(280L, 30794L), LyricParser.parseLyric(path).lyricList.map { it.start })
        assertEquals(listOf(280L, 30794L), com.yy.bi.videoeditor.lrc.LyricParser.parseLyric(path).lines.map { it.startTime })
    }
}
