package com.dralavo.webview

import android.app.Activity

/**
 * Opens a web page (terms, privacy policy, help) in the app's own web view screen.
 */
interface WebViewService {
    fun gotoWebView(activity: Activity, title: String, url: String)
}
