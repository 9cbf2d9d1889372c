package com.dralavo.webview

import app.webview.CommonWebViewLauncher
import tv.athena.core.axis.AxisProvider

class `WebViewService$$AxisBinder` : AxisProvider<WebViewService> {
    /**
     * Builds a new CommonWebViewLauncher on every call. The clazz argument is ignored.
     */
    override fun buildAxisPoint(clazz: Class<WebViewService>): WebViewService {
        return CommonWebViewLauncher()
    }
}
