/*
 * Reads an LRC-style lyric file line by line and builds a LyricInfo whose rows hold start and end
 * times in milliseconds. A roll-type line picks the mode: 1 parses each line as one timed row, and
 * 2 also parses per-word timing tags inside the line. Only lines between ori:start and ori:end are
 * parsed, and they are skipped while the roll type is still 0. After reading, a second pass links
 * each row to the next row's start and sets the starting position.
 */
package com.ai.material.videoeditor3.lrc

import android.text.TextUtils
import app.lyric.LyricInfo
import app.media.util.FileUtils
import java.io.File
import app.log.Logger

object LyricParser {
    private const val TAG = "LyricParser"
    /**
     * Matches a bracketed minutes:seconds.fraction stamp such as [00:30.794]; each digit group may
     * be empty.
     */
    private val TIME_REGEX = "\\[\\d*:\\d*.\\d*]".toRegex()
    /**
     * Matches a per-word tag <offset,duration>, both in milliseconds, where the offset counts from
     * the row's start.
     */
    private val WORD_REGEX = "<\\d*,\\d*>".toRegex()

    //解析 lrc 文件
    fun parseLyric(lyricPath: String): LyricInfo {
        // An empty path gives an empty result with roll type 0 instead of an exception; a missing
        // file gives the same result at the end.
        if(TextUtils.isEmpty(lyricPath)){
            Logger.error(TAG, "parseLyric error lyricPath:$lyricPath")
            return LyricInfo(0, ArrayList())
        }

        Logger.info(TAG, "parseLyric $lyricPath")

        val rows = ArrayList<LyricInfo.LyricRow>()
        var rollType = 0
        // True only after an ori:start line and before the next ori:end line.
        var lyricStart = false

        if (FileUtils.fileExists2(lyricPath)) {
            File(lyricPath).forEachLine { s ->
                //找到滚动类型
                if (s.contains("roll-type")) {
                    rollType = parseRollType(s)
                    return@forEachLine
                }

                if (s.contains("ori:start")) {
                    lyricStart = true
                    return@forEachLine
                }

                if (s.contains("ori:end")) {
                    lyricStart = false
                    return@forEachLine
                }

                if (!lyricStart) {
                    return@forEachLine
                }

                //解析歌词行
                if (s.isNotBlank()) {
                    // A malformed line is logged and dropped, so one bad line does not stop the
                    // rest of the file from parsing.
                    try {
                        if (rollType == 1) {
                            rows.add(parseLyricLine(s))
                        } else if (rollType == 2) {
                            rows.add(parseLyricWord(s))
                        }
                    } catch (e: Exception) {
                        Logger.logException(TAG, "lyricPath ", e)
                    }
                }
            }

            //不同的滚动类型，需要设置的当前播放位置不同
            val lyricInfo = LyricInfo(rollType, rows)

            var currentPosition = 0L

            if (rollType == 1) {
                // Each row ends where the next row starts, and the last row keeps end 0; the first
                // row's start goes to onTick.
                rows.forEachIndexed { index, lyricRow ->
                    if (index == 0) {
                        lyricInfo.onTick(lyricRow.start.toInt())
                    }
                    if (index < rows.size - 1) {
                        //设置结束时间
                        lyricRow.end = rows[index + 1].start
                    }
                }
            } else if (rollType == 2) {
                rows.forEachIndexed { index, lyricRow ->
                    if (index == 0) {
                        lyricInfo.onTick(lyricRow.start.toInt())
                    }
                    // Middle is the gap from this row's last word end to the next row's start,
                    // e.g. end 1500 and next start 2000 give 500.
                    if (index < rows.size - 1) {
                        //设置中间时间
                        lyricRow.middle = (rows[index + 1].start - lyricRow.end).toInt()
                    }

                    Logger.debug(TAG, "$index $lyricRow")
                }

                // In word mode the position becomes the last row's end, or 0 when there are no
                // rows.
                currentPosition = rows.lastOrNull()?.end ?: 0
            }

            lyricInfo.currentLine = currentPosition.toInt()

            return lyricInfo
        }

        return LyricInfo(0, ArrayList())
    }

    //解析歌词行
    private fun parseLyricLine(line: String): LyricInfo.LyricRow {
        // first() throws when the line has no stamp, and parseLyric catches it; the text is
        // whatever follows the last stamp.
        val time = TIME_REGEX.findAll(line).first().value
        val start = parseTime(time)
        val lyric = TIME_REGEX.split(line).last()

        Logger.debug(TAG, "parseLyricLine $start, $lyric")

        return LyricInfo.LyricRow(start, 0L, lyric)
    }

    //解析逐字歌词行
    private fun parseLyricWord(line: String): LyricInfo.LyricRow {
        val time = TIME_REGEX.findAll(line).first().value

        val start = parseTime(time)

        val lyric = TIME_REGEX.split(line).last()

        val lyricRow = LyricInfo.LyricRow(start, 0L, "")

        // E.g. [00:01.000]<0,300>Hi<300,200>yo gives Hi at 1000–1300 and yo at 1300–1500, and the
        // row text becomes Hiyo.
        WORD_REGEX.findAll(lyric).forEach {
            val offsets = parseWordOffsets(it.value)

            val wordStart = start + offsets[0]

            val wordEnd = wordStart + offsets[1]

            // A word's text runs from just after its tag to just before the next tag, or to the
            // end of the line.
            val end = it.next()?.range?.first ?: lyric.length

            val content = lyric.substring(IntRange(it.range.last + 1, end - 1))

            lyricRow.lyric += content
            lyricRow.lyricWords.add(LyricInfo.LyricWord(wordStart, wordEnd, content))

            // Only the last tag sets the row end, so the row spans up to the end of its final
            // word.
            if (it.next() == null) {
                lyricRow.end = wordEnd
            }
        }

        Logger.debug(TAG, "parseLyricWord $lyricRow")

        return lyricRow
    }

    //[roll-type:2]
    private fun parseRollType(tag: String): Int {
        // [roll-type:2] loses its brackets, and the part after the colon parses to 2.
        return tag.replace("[", "").replace("]", "")
            .split(":")[1].toInt()
    }

    //[00:00.280]
    //[00:00.000]
    //[00:30.794]
    private fun parseTime(tag: String): Long {
        val times = tag.replace("[", "").replace("]", "")
            .split(":")

        // Any stamp without exactly one colon yields 0 ms.
        if (times.size != 2) {
            return 0L
        }

        val first = times[0].toInt()

        var second = 0
        var third = 0

        val secondAndThird = times[1]
            .split(".")

        if (secondAndThird.size == 2) {
            second = secondAndThird[0].toInt()
            // The fraction is padded or cut to three digits, so [01:02.5] gives 60000 + 2000 + 500
            // = 62500.
            third = secondAndThird[1].padEnd(3, '0').take(3).toInt()
        }

        return (first * 60 * 1000 + second * 1000 + third).toLong()
    }

    //<0,1100>
    private fun parseWordOffsets(tag: String): Array<Int> {
        val startOffsetAndTime = tag.replace("<", "").replace(">", "")
            .split(",")

        // <0,1100> gives offset 0 and duration 1100.
        val startOffset = startOffsetAndTime[0].toInt()

        val time = startOffsetAndTime[1].toInt()

        return arrayOf(startOffset, time)
    }
}
