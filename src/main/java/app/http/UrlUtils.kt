/*
 * Removes the query string from a URL; a missing '?' or one at index 0 leaves the URL unchanged.
 */
package app.http

object UrlUtils {

    fun stripQuery(url: String) = when (val index = url.indexOf('?')) {
        in 1..Int.MAX_VALUE -> url.substring(0, index)
        else -> url
    }

}
