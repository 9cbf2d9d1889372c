// Stand-in for com.dralavo.commonutil.util.UrlStringUtils of the maker's "commonutil" SDK (not served by
// any registry): the URL helpers the app calls.
package com.dralavo.commonutil.util

import java.net.URLDecoder

object UrlStringUtils {

    /**
     * The query parameters of [url], decoded (UTF-8), in order; a repeated name keeps its last value.
     * Empty for a URL without a query, null for a null URL.
     */
    @JvmStatic
    fun parseUrlParams(url: String?): Map<String, String>? {
        url ?: return null
        val query = url.substringAfter('?', "").substringBefore('#')
        val params = LinkedHashMap<String, String>()
        if (query.isEmpty()) return params
        for (pair in query.split('&')) {
            if (pair.isEmpty()) continue
            val name = pair.substringBefore('=')
            val value = if ('=' in pair) pair.substringAfter('=') else ""
            params[decode(name)] = decode(value)
        }
        return params
    }

    /**
     * [url] turned into one safe file name: every character other than a letter, digit, '.', '-'
     * or '_' becomes '_' ("/a/b c.jpg" gives "_a_b_c.jpg"). Empty for null.
     */
    @JvmStatic
    fun toFileName(url: String?): String {
        url ?: return ""
        val sb = StringBuilder(url.length)
        for (c in url) sb.append(if (c.isLetterOrDigit() || c == '.' || c == '-' || c == '_') c else '_')
        return sb.toString()
    }

    private fun decode(s: String): String = try {
        URLDecoder.decode(s, "UTF-8")
    } catch (e: IllegalArgumentException) {
        s
    }
}
