// Stand-in for the lyric model of the maker's media editor SDK (media.editor.sdk.core.lyric.LyricInfo,
// also imported as app.editor.sdk.core.lyric.Lyric), which no registry serves. Plain data filled by
// com.yy.bi.videoeditor.lrc.LyricParser: the roll type (1 line by line, 2 word by word), the lines with
// their times in ms, and each line's words. Called members only.
package media.editor.sdk.core.lyric

class LyricInfo(val type: Int, val lines: MutableList<Line>) {
    /** Start of the first line, in ms. */
    var startTime: Int = 0

    /** End of the last line, in ms (word-by-word lyrics only). */
    var endTime: Int = 0

    override fun toString(): String = "LyricInfo(type=$type, startTime=$startTime, endTime=$endTime, lines=$lines)"

    class Line(val startTime: Long, var endTime: Long, var text: String) {
        /** Gap to the next line's start, in ms. */
        var duration: Int = 0
        val words: MutableList<Word> = mutableListOf()

        override fun toString(): String =
            "Line(startTime=$startTime, endTime=$endTime, text='$text', duration=$duration, words=$words)"
    }

    data class Word(val startTime: Long, val endTime: Long, val word: String)
}
