/*
 * Reads a lyric file into a LyricInfo whose mode comes from a roll-type tag: 1 gives one timed
 * text per line, and 2 splits each line into timed words. parseLyric reads the file once and sends
 * only the lines between the ori:start and ori:end markers to parseLyricLine or parseLyricWord. A
 * second pass over the collected lines then fills in timings that depend on the following line.
 * Both line parsers take the line start from the first bracketed time tag through parseTime, and
 * the word parser adds offsets from parseWordTimes.
 */
package com.yy.bi.videoeditor.lrc

import android.text.TextUtils
import app.file.FileTypes
import media.editor.sdk.core.lyric.LyricInfo
import java.io.File
import kotlin.io.forEachLine
import app.log.Logger

object LyricParser {

    /**
     * Time tags look like [mm:ss.fff]; word tags look like <offset,length> in milliseconds,
     * relative to the line start.
     */
    private val TIME_REGEX = "\\[\\d*:\\d*.\\d*]".toRegex()
    private val WORD_REGEX = "<\\d*,\\d*>".toRegex()

    /**
     * 解析歌词文件
     */
    fun parseLyric(lyricPath: String): LyricInfo {
        // An empty path gives type 0 with no lines instead of an error, as does a missing or empty
        // file further down.
        if (TextUtils.isEmpty(lyricPath)) {
            Logger.error("LyricParser", "parseLyric error lyricPath:$lyricPath")
            return LyricInfo(0, mutableListOf())
        }

        Logger.info("LyricParser", "parseLyric $lyricPath")

        val lines = mutableListOf<LyricInfo.Line>()
        // A roll-type line must set this before ori:start; while it is 0 or any value other than 1
        // or 2, captured lines are dropped without a log.
        var resultType = 0 //1 逐行歌词类型，2 逐字歌词类型
        var startToTime = false
        if (FileTypes.isNonEmptyFile(lyricPath)) {
            File(lyricPath).forEachLine {
                when {
                    // The roll-type check comes first, so such a line is never parsed as lyric
                    // text, even inside the capture block.
                    it.contains("roll-type") -> {
                        resultType = parseRollType(it)
                    }
                    it.contains("ori:start") -> {
                        startToTime = true
                    }
                    it.contains("ori:end") -> {
                        startToTime = false
                    }
                    startToTime && it.isNotBlank() -> {
                        // A line that fails to parse, for example one with no time tag, is logged
                        // and skipped so the rest of the file still loads.
                        try {
                            when (resultType) {
                                1 -> {
                                    lines.add(parseLyricLine(it))
                                }
                                2 -> {
                                    lines.add(parseLyricWord(it))
                                }
                            }
                        } catch (e: Exception) {
                            Logger.warn("LyricParser", "lyricPath ", e)
                        }
                    }
                }
            }

            val lyricInfo = LyricInfo(resultType, lines)
            var endTime = 0L
            // In line mode the result's endTime stays 0, and the last line keeps an endTime of 0
            // because only a following line supplies it.
            when (resultType) {
                1 -> {
                    lines.forEachIndexed { index, line ->
                        if (index == 0) {
                            lyricInfo.startTime = line.startTime.toInt()
                        }
                        if (index < lines.size - 1) {
                            // Each line ends where the next begins: starts of 1000 and 4000 give
                            // the first line an endTime of 4000.
                            line.endTime = lines[index + 1].startTime
                        }
                    }
                }
                2 -> {
                    lines.forEachIndexed { index, line ->
                        if (index == 0) {
                            lyricInfo.startTime = line.startTime.toInt()
                        }
                        if (index < lines.size - 1) {
                            // Here duration holds the gap from this line's last word end to the
                            // next line's start, so an end of 3500 and a next start of 4000 give
                            // 500; the last line keeps its default.
                            line.duration = (lines[index + 1].startTime - line.endTime).toInt()
                        }
                        Logger.debug("LyricParser", "$index $line")
                    }
                    endTime = (lines.lastOrNull()?.endTime ?: 0L)
                }
            }

            lyricInfo.endTime = endTime.toInt()

            return lyricInfo
        }

        return LyricInfo(0, mutableListOf())
    }

    /**
     * 解析逐行歌词
     * @param line String
     * @return Line
     */
    private fun parseLyricLine(line: String): LyricInfo.Line {
        // first() throws when the line has no time tag, and parseLyric catches it. The text is
        // whatever follows the last time tag.
        val time = TIME_REGEX.findAll(line).first().value
        val startTime = parseTime(time)
        val text = TIME_REGEX.split(line).last()
        Logger.debug("LyricParser", "parseLyricLine $startTime, $text")
        return LyricInfo.Line(startTime, 0L, text)
    }

    /**
     * 解析逐字歌词
     * @param line String
     * @return Line
     */
    private fun parseLyricWord(line: String): LyricInfo.Line {
        val time = TIME_REGEX.findAll(line).first().value
        val start = parseTime(time)
        var text = TIME_REGEX.split(line).last()
        val resultLine = LyricInfo.Line(start, 0L, "")

        // With a line start of 1000, the text "<0,300>He<300,200>llo" yields the words He at
        // 1000–1300 and llo at 1300–1500, the line text "Hello" and a line endTime of 1500.
        WORD_REGEX.findAll(text).forEach {
            val times = parseWordTimes(it.value)
            val startTime = start + times[0]
            val endTime = startTime + times[1]
            //逐字在行内的起始下标跟随当前到下个Word的起始下标，如果不存在下一个Word则取到句尾
            val toIndex = (it.next()?.range?.first ?: text.length) - 1
            val word = text.substring((it.range.endInclusive + 1)..toIndex)
            resultLine.text += word
            resultLine.words.add(LyricInfo.Word(startTime, endTime, word))

            //如果存在下一个Word，endTime不取歌词内部重新计算的endTime
            if (it.next() == null) {
                //如果没有下一个，说明是最后一个
                resultLine.endTime = endTime
            }
        }
        Logger.debug("LyricParser", "parseLyricWord $resultLine")
        return resultLine
    }

    /**
     * 解析歌词显示类型，逐行或逐字
     * @param line String [roll-type:1]
     * @return Int
     */
    private fun parseRollType(line: String): Int {
        // "[roll-type:2]" gives 2.
        return line.replace("[", "").replace("]", "").split(":")[1].toInt()
    }

    /**
     * 获取时间
     * @param line String [mm:ss.xx]
     * @return Long
     */
    private fun parseTime(line: String): Long {
        var time: Long
        val times = line.replace("[", "").replace("]", "").split(":")
        if (times.size == 2) {
            val minute = times[0].toInt()
            var second = 0
            var millisecond = 0
            val times2 = times[1].split(".")
            if (times2.size == 2) {
                second = times2[0].toInt()
                // Fractions shorter than three digits are padded and longer ones are cut off, so
                // .1234 counts as 123 ms.
                millisecond = times2[1].padEnd(3, '0').take(3).toInt()
            }
            // The fraction is read as milliseconds: [01:23.45] gives 60000 + 23000 + 450 = 83450 ms,
            // [00:00.280] gives 280 ms.
            // Without a dot part, seconds and fraction stay 0.
            time = (minute * 60 * 1000 + second * 1000 + millisecond).toLong()
        } else {
            time = 0L
        }
        return time
    }

    /**
     * 获取逐字歌词的start，end
     * @param line String <0,0>
     * @return Array<Int>
     */
    private fun parseWordTimes(line: String): Array<Int> {
        // "<300,200>" gives [300, 200]; a missing number throws, and parseLyricWord passes that up
        // to the catch in parseLyric.
        val times = line.replace("<", "").replace(">", "").split(",")
        return arrayOf(times[0].toInt(), times[1].toInt())
    }
}
