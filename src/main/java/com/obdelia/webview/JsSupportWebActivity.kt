package com.obdelia.webview

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import app.base.ui.LoadingView
import app.web.callback.BitFlags
import app.web.callback.WebViewHost
import app.webview2.WebViewFragment
import com.ai.fly.base.BaseActivity
import ui.loading.LoadingOverlay

/**
 * The JS-SDK web page: hosts [WebViewFragment] (its WebView with the JS bridge and the registered
 * JS API modules) for the page IWebViewService.toJSSupportedWebView opens, with the extras that
 * call puts: the encoded address "yyweburl", the title "yywebtitle" (or the page's own title when
 * "usepagetitle"), the WebView features and "disableRefresh".
 */
class JsSupportWebActivity : BaseActivity() {

    var webFragment: WebViewFragment? = null

    override fun getLayoutId(): Int = R.layout.activity_js_support_web

    override fun createLoadingView(): LoadingView = LoadingOverlay(this)

    override fun init(): Boolean = !TextUtils.isEmpty(intent.getStringExtra("yyweburl"))

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.js_web_title).text = intent.getStringExtra("yywebtitle") ?: ""
        findViewById<android.view.View>(R.id.js_web_back).setOnClickListener { finish() }
        val existing = supportFragmentManager.findFragmentById(R.id.js_web_container) as? WebViewFragment
        val fragment = existing ?: WebViewFragment.newInstance(
            intent.getStringExtra("yyweburl"),
            BitFlags(intent.getIntExtra("webviewFeature", BitFlags.defaultFlags()))
        )
        fragment.setProgressListener(host)
        fragment.setPullToRefresh(intent.getStringExtra("disableRefresh") == null)
        if (existing == null) {
            supportFragmentManager.beginTransaction().replace(R.id.js_web_container, fragment).commitNow()
        }
        webFragment = fragment
    }

    /** The page's host for the JS API modules and the load progress (the page title once loaded, when asked for). */
    val host = object : WebViewHost {
        override fun getHostActivity(): Activity = this@JsSupportWebActivity

        override fun setProgress(value: Int) {
            if (value >= 100 && intent.getBooleanExtra("usepagetitle", false)) {
                webFragment?.webView?.title?.let { findViewById<TextView>(R.id.js_web_title).text = it }
            }
        }
    }
}
