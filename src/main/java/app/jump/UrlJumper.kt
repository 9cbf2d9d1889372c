package app.jump

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.log.Logger
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens the screen an action URL names (push payloads, banners, template items, web pages).
 * The URL's "action" query names an ARouter path ("material/edit" -> "/material/edit"); the other
 * query parameters go along as string extras, which the target reads through @Autowired or
 * getStringExtra (the route's typed parameters in their declared types). The few actions that are not routes are handled by [routeUrl] first. A plain web
 * URL without an action opens in the in-app web page (/web/interweb).
 */
object UrlJumper {

    private const val TAG = "UrlJumper"

    /** The path an action URL routes to, or null when it carries no action. */
    @JvmStatic
    fun actionPath(url: String?): String? {
        if (TextUtils.isEmpty(url)) return null
        val uri = Uri.parse(url)
        if (uri.isOpaque) return null
        val action = uri.getQueryParameter("action")
        if (TextUtils.isEmpty(action)) return null
        return if (action!!.startsWith("/")) action else "/$action"
    }

    @JvmStatic
    fun jump(context: Context?, url: String?) {
        handleUrl(context, url, false)
    }

    /**
     * Returns true when the URL was taken here. With [fromWeb], a plain web URL is left to the
     * calling web page (false), so it loads there.
     */
    @JvmStatic
    fun handleUrl(context: Context?, url: String?, fromWeb: Boolean): Boolean {
        if (context == null || TextUtils.isEmpty(url)) return false
        Logger.info(TAG, "jump url=$url")
        if (routeUrl(context, url!!)) return true
        val path = actionPath(url)
        val uri = Uri.parse(url)
        if (path != null) {
            // Built from a URI carrying the query, so that ARouter itself hands the route's typed
            // parameters (an int "id", a long "videoId") to the screen in their types.
            val postcard = ARouter.getInstance().build(Uri.Builder().scheme("arouter").authority("url")
                .path(path).encodedQuery(uri.encodedQuery).build())
            for (name in uri.queryParameterNames) {
                if (name != "action" && name != "r") {
                    postcard.withString(name, uri.getQueryParameter(name))
                }
            }
            if (context !is Activity) {
                postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            postcard.navigation(context)
            return true
        }
        val scheme = uri.scheme
        if (!fromWeb && ("http" == scheme || "https" == scheme)) {
            ARouter.getInstance().build("/web/interweb").withString("url", url).navigation(context)
            return true
        }
        return false
    }

    /** Opens the URL outside the app (browser or store), for download links. */
    @JvmStatic
    fun openUrl(context: Context?, url: String?) {
        if (context == null || TextUtils.isEmpty(url)) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.error(TAG, e, "openUrl failed: %s", url)
        }
    }
}
