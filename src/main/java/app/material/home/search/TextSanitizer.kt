/*
 * Strips characters above U+FFFF, such as most emoji; null passes through.
 */
package app.material.home.search

class TextSanitizer {
    companion object {
        fun stripSupplementaryChars(string: String?): String? {
            return string?.replace(Regex("[^\\u0000-\\uFFFF]"), "")
        }
    }
}
