/*
 * Holds lyric data as a type marker and a list of rows. Each row has start and end times and its
 * text, plus a list of per-word timings. Setting currentLine on a TYPE_ML info writes the value
 * into the last row's end. Equality and hashing use the type and the row list. Rows compare only
 * on start, end and text, and words compare on all three of their fields.
 */
package app.lyric

/** 原歌词*/
class LyricInfo(@LyricMarker val type: Int, val lyricList: ArrayList<LyricRow>) {

    /** 设置当前播放的状态*/
    var currentLine = 0
        set(value) {
            field = value
            // Only the last row changes, whatever line the value names: with TYPE_ML, currentLine
            // = 5000 sets lyricList.last().end to 5000L. An empty list is skipped, so last()
            // cannot throw.
            if (type == TYPE_ML && lyricList.isNotEmpty()) {
                lyricList.last().end = value.toLong()
            }
        }

    fun onTick(time: Int) {

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as LyricInfo

        if (type != other.type) return false
        // List equality compares rows in order through LyricRow.equals, so two infos can be equal
        // even when their rows hold different word lists.
        if (lyricList != other.lyricList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + lyricList.hashCode()
        return result
    }

    override fun toString(): String {
        return "LyricInfo(type=$type, lyricList=$lyricList)"
    }


    /** 歌词行*/
    class LyricRow(val start: Long, var end: Long, var lyric: String) {
        /**
         * Not part of equals or hashCode, so two rows with different words still compare equal.
         */
        val lyricWords = ArrayList<LyricWord>()

        var middle = 0
        var shownMiddle = false
        var offset = -1f

        override fun toString(): String {
            return "LyricRow(start=$start, end=$end, lyric='$lyric', middle=$middle, shownMiddle=$shownMiddle, offset=$offset, lyricWord=$lyricWords)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (javaClass != other?.javaClass) return false

            other as LyricRow

            if (start != other.start) return false
            // end is mutable and also feeds hashCode, so a row's hash changes whenever end is
            // reassigned, including through LyricInfo.currentLine.
            if (end != other.end) return false
            if (lyric != other.lyric) return false

            return true
        }

        override fun hashCode(): Int {
            var result = start.hashCode()
            result = 31 * result + end.hashCode()
            result = 31 * result + lyric.hashCode()
            return result
        }
    }

    /**　歌词里的每一个字 **/
    class LyricWord(val start: Long, val end: Long, val word: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (javaClass != other?.javaClass) return false

            other as LyricWord

            if (start != other.start) return false
            if (end != other.end) return false
            if (word != other.word) return false

            return true
        }

        override fun hashCode(): Int {
            var result = start.hashCode()
            result = 31 * result + end.hashCode()
            result = 31 * result + word.hashCode()
            return result
        }

        override fun toString(): String {
            return "LyricWord(start=$start, end=$end, word=$word)"
        }
    }

    /**
     * Kept only in source, so it has no effect at runtime and only marks the type parameter.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LyricMarker

    companion object {
        const val TYPE_ML = 1
    }
}
