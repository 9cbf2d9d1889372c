/*
 * Shortens a URL to a prefix: a/b?x=1 gives a/b, a/b/c gives a/b, and ab stays ab.
 */
package com.yy.mobile.http

object MetricsUtils {
    // 截掉'?'之后的参数，没有参数时截到最后一个'/'之前
    fun getUrlPrefix(url: String): String {
        val q = url.indexOf('?')
        if (q > 0) {
            return url.substring(0, q)
        }
        val s = url.lastIndexOf('/')
        return if (s > 0) {
            url.substring(0, s)
        } else url
    }
}
