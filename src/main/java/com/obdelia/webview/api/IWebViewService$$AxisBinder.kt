/*
 * Supplies IWebViewService to the axis lookup, ignoring clazz and creating a new
 * WebViewServiceImpl on every call.
 */
package com.obdelia.webview.api

import app.web.WebViewServiceImpl
import tv.athena.core.axis.AxisProvider

class `IWebViewService$$AxisBinder` : AxisProvider<IWebViewService> {
    override fun buildAxisPoint(clazz: Class<IWebViewService>): IWebViewService {
        return WebViewServiceImpl()
    }
}
