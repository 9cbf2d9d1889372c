/*
 * Classifies link strings, Uris and Intents by scheme, host and query parameters. It tells app
 * links, share or deep links and the vfly deep-link scheme apart. Only the Uri and Intent checks
 * are tied together, through isDeepLinkIntent calling isDeepLinkUri.
 */
package app.ads

import android.content.Intent
import android.net.Uri
import com.dralavo.commonutil.util.UrlStringUtils
import app.log.Logger

/**
 * Deep link utilities
 */
object DeepLinkParser {

    private const val TAG = "DeepLinkParser"

    /**
     * 是否 applink
     */
    fun isAppLink(uriText: String?): Boolean {

        if (uriText.isNullOrEmpty()) return false

        val uri = Uri.parse(uriText)

        if (uri != null && ("http" == uri.scheme || "https" == uri.scheme)) {

            val params = UrlStringUtils.parseUrlParams(uriText)

            if (params != null && !params.isEmpty() && params.containsKey("action")) {

                Logger.info(TAG, "isApplink = $uriText")

                return true
            }
        }

        return false
    }

    /**
     * 是否 格式完成正常的 Deeplink 链接
     */
    fun isAfshareOrFlyLink(uriText: String?): Boolean {
        if (uriText.isNullOrEmpty()) return false

        var uri = Uri.parse(uriText)

        if (uri != null) {
            // Any one of three forms qualifies: the afshare scheme under any host, host
            // deeplink.example under any scheme, or an http/https share.example link.
            if ("afshare" == uri.scheme || "deeplink.example" == uri.host || isBflyLink(uri)) {
                val params = UrlStringUtils.parseUrlParams(uriText)
                // Whichever form matched, parseUrlParams must still find at least one parameter,
                // or the result is false.
                if (params != null && !params.isEmpty()) {
                    return true
                }
            }
        }
        return false
    }

    /** 是否是 http/https 分享短链接 */
    private fun isBflyLink(uri: Uri): Boolean {

        return ("http" == uri.scheme || "https" == uri.scheme)
                && "share.example" == uri.host
    }

    /**
     * 是否Deeplink 参数
     */
    fun isDeepLinkUri(uri: Uri?): Boolean {
        if (uri != null) {
            // Scheme and host must both match; unlike isAfshareOrFlyLink, no query parameters are
            // required.
            var isDeeplinkScheme = ("vfly" == uri.scheme && "deeplink.example" == uri.host)
            Logger.info(TAG, "isDeepLinkScheme = ${isDeeplinkScheme} uri = ${uri}")
            return isDeeplinkScheme
        }
        return false
    }

    fun isDeepLinkIntent(intent: Intent?): Boolean {
        // An Intent with no data Uri is never a deep link.
        if (intent == null || intent.data == null) return false

        return isDeepLinkUri(intent.data)
    }
}
