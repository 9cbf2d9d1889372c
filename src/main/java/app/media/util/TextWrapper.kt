/*
 * Inserts line breaks into text for a given line width. wrapText checks for ASCII letters and for
 * CJK ideographs, and picks wrapWords whenever any letter is present, otherwise wrapCjk. Both
 * wrappers first split the input into segments with newlines as separate items, then rebuild the
 * string while adding breaks.
 */
package app.media.util

import java.util.regex.Pattern

class TextWrapper {
    companion object {
        fun wrapCjk(string: String, line: Int): String {

            if (line <= 0) return string

            val stringBuilder = StringBuilder()

            val words: MutableList<String> = mutableListOf()

            // Splits at newlines only: each newline becomes its own item followed by a new empty
            // item, so "ab\ncd" gives [ab, \n, cd].
            string.forEach { char ->
                if ("\n".indexOf(char) > -1) {
                    words.add("$char")
                    if (char == '\n') {
                        words.add("")
                    }
                } else {
                    if (words.isNotEmpty()) {
                        words[words.lastIndex] = "${words.last()}$char"
                    } else {
                        words.add("$char")
                    }
                }
            }

            words.forEach { item ->
                if (item.length > line) {
                    item.substring(0, line).let { head ->
                        item.substring(line).let { tail ->
                            stringBuilder.append("$head\n$tail")
                        }
                    }
                } else {
                    stringBuilder.append(item)
                }
            }

            return "$stringBuilder"

        }

        fun wrapWords(string: String, line: Int): String {

            if (line <= 0) return string

            var totalCount = 0

            val stringBuilder = StringBuilder()

            val words: MutableList<String> = mutableListOf()

            // Each separator starts a new item and later characters append to it, so "hello world"
            // gives [hello, " world"] with the space leading.
            string.forEach { char ->
                if (" ,，.。\n".indexOf(char) > -1) {
                    words.add("$char")
                    if (char == '\n') {
                        words.add("")
                    }
                } else {
                    if (words.isNotEmpty()) {
                        words[words.lastIndex] = "${words.last()}$char"
                    } else {
                        words.add("$char")
                    }
                }
            }

            words.forEach { item ->
                if (totalCount + item.length > line) {
                    stringBuilder.append("\n")
                    totalCount = 0
                }
                if ("$item".indexOf("\n") > -1) {
                    totalCount = 0
                }
                stringBuilder.append(item)
                totalCount += item.length
            }

            return "$stringBuilder".removeSuffix("\n")

        }

        fun wrapText(originString: String, line: Int): String {
            val LETTERS_REGEX = "[a-zA-Z]"
            val CJK_REGEX = "[\\u4E00-\\u9FA5]"
            val lettersPattern = Pattern.compile(LETTERS_REGEX)
            val cjkPattern = Pattern.compile(CJK_REGEX)

            // Both branches with letters call wrapWords and both without call wrapCjk, so only the
            // presence of an ASCII letter decides.
            return when {
                lettersPattern.matcher(originString).find() && !cjkPattern.matcher(
                    originString
                ).find() -> wrapWords(
                    originString,
                    line
                )
                !lettersPattern.matcher(originString).find() && cjkPattern.matcher(
                    originString
                ).find() -> wrapCjk(
                    originString,
                    line
                )
                lettersPattern.matcher(originString).find() && cjkPattern.matcher(
                    originString
                ).find() -> {
                    wrapWords(
                        originString,
                        line
                    )
                }
                else -> {
                    wrapCjk(
                        originString,
                        line
                    )
                }
            }

        }

    }


}
