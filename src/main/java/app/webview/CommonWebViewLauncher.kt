/*
 * Opens CommonWebViewActivity from the caller's activity, passing the URL and title as intent
 * extras. The ServiceRegister annotation registers it as the WebViewService implementation.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import com.dralavo.webview.CommonWebViewActivity
import com.dralavo.webview.WebViewService
import tv.athena.annotation.ServiceRegister

/**
 * app WebView跳转
 */
@ServiceRegister(serviceInterface = WebViewService::class)
class CommonWebViewLauncher : WebViewService {
    override fun gotoWebView(activity: Activity, title: String, url: String) {
        val intent = Intent(activity, CommonWebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        activity.startActivity(intent)
    }
}
