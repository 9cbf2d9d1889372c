/*
 * Implements IWebViewService for the service registry. It passes JS API modules to
 * JsApiModuleRegistry, creates WebViewFragment instances and serializes objects with JsonParser.
 * It also opens JsSupportWebActivity with its options packed into Intent extras.
 */
package app.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.web.callback.BitFlags
import app.web.callback.JsApiModuleRegistry
import app.web.callback.WebListener
import app.webview2.WebViewFragment
import com.obdelia.webview.JsSupportWebActivity
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.api.IWebViewService
import com.yy.mobile.util.json.JsonParser
import webview.imageutil.UrlUtils

@tv.athena.annotation.ServiceRegister(serviceInterface = IWebViewService::class)
class  WebViewServiceImpl : IWebViewService {
    override fun addJsApiModule(iApiModule: IJsApiModule) {
        JsApiModuleRegistry.registerModule(iApiModule)
    }

    override fun getWebViewFragment(url: String, feature: BitFlags): WebListener {
        return WebViewFragment.newInstance(url, feature)
    }

    override fun toJson(any: Any?): String = JsonParser.toJson(any)

    /**
     * The if/else at the end makes the result Unit; the Intent is only used to start the activity.
     */
    override fun toJSSupportedWebView(
        context: Context,
        url: String,
        title: String?,
        webviewFeature: Int,
        fullScreen: Boolean,
        usePageTitle: Boolean,
        disableRefresh: Boolean,
        useFeedback: Boolean,
        showDialog: Boolean,
        requestCode: Int,
        returnRefresh: Int,
        returnRefreshPart: Int
    ) = Intent().run intent@{
        setClass(context, JsSupportWebActivity::class.java)

        // The URL is encoded before it is stored in the extras.
        putExtra("yyweburl", UrlUtils.encode(url))
        putExtra("yywebtitle", title)
        putExtra("webviewFeature", webviewFeature)
        putExtra("usepagetitle", usePageTitle)
        putExtra("return_refresh", returnRefresh)
        putExtra("return_refresh_part", returnRefreshPart)
        // Optional options are added only when set, so a missing extra means off. disableRefresh
        // is stored as a string, not a boolean.
        if (disableRefresh) {
            putExtra("disableRefresh", "disableRefresh")
        }
        if (fullScreen) {
            putExtra("full_screen", true)
        }
        if (useFeedback) {
            putExtra("usefeedback", true)
        }
        if (showDialog) {
            putExtra("showdialog", true)
        }
        // An Activity gets startActivityForResult so the result comes back under requestCode. Any
        // other context needs FLAG_ACTIVITY_NEW_TASK and ignores requestCode.
        if (context is Activity) {
            context.startActivityForResult(this@intent, requestCode)
        } else {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(this@intent)
        }
    }
}
