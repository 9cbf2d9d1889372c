/*
 * Declares the web view entry points reached through the axis lookup: opening a page with layout
 * and display options, getting a named fragment as a WebListener, registering JS API modules and
 * serializing to JSON.
 */
package com.obdelia.webview.api

import android.content.Context
import androidx.annotation.Keep
import app.web.callback.BitFlags
import app.web.callback.WebListener

@Keep
interface IWebViewService {


    fun toJSSupportedWebView(
        context: Context,
        url: String,
        token: String?,
        webOrientation: Int,
        dark: Boolean,
        hasGiftBar: Boolean,
        isShowTitle: Boolean,
        isIntercept: Boolean,
        isUseWrapContent: Boolean,
        webViewWidth: Int,
        webViewHeight: Int,
        flags : Int
    )

    fun getWebViewFragment(siteName: String, flats: BitFlags) : WebListener

    fun addJsApiModule(module: IJsApiModule)

    fun toJson(args: Any?) : String



    companion object WebViewServiceHolder

}
