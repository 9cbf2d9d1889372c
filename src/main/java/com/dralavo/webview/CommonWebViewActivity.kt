/*
 * Shows a URL in an in-app WebView screen reached through the router path "/web/interweb", taking
 * url and title from router injection or intent extras. init reports false when no non-empty url
 * is available. initData then configures the settings and the client, shows the loading overlay,
 * builds the header map and loads the page. initCustomHeaders must run before loadUrl, because
 * loadUrl writes into the lateinit header map. Load errors swap in a bundled error page, and
 * onPageFinished hides the overlay.
 */
package com.dralavo.webview

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatDelegate
import app.jump.UrlJumper
import app.common.util.PrefsUtil
import app.filecache.DeviceInfo
import app.base.ui.LoadingView
import ui.loading.LoadingOverlay
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import java.util.concurrent.ConcurrentHashMap
import kotlinx.android.synthetic.main.common_webview_activity.*
import tv.athena.core.axis.Axis

@Route(path = "/web/interweb")
class CommonWebViewActivity : BizBaseActivity(), View.OnClickListener {

    @Autowired(name = "url")
    @JvmField
    var url: String? = null

    @Autowired(name = "title")
    @JvmField
    var title: String? = null

    /**
     * Last URL handed to loadUrl or let through as an http(s) navigation in
     * shouldOverrideUrlLoading.
     */
    private var currentUrl: String? = null

    /**
     * Reading this before initCustomHeaders runs throws UninitializedPropertyAccessException.
     */
    private lateinit var customHeaders: MutableMap<String, String>

    override fun createLoadingView(): LoadingView = LoadingOverlay(this)

    // Headers sent with every page load so the server can identify app, device and locale
    private fun initCustomHeaders() {
        // ConcurrentHashMap rejects null values, so a null from any getter below throws
        // NullPointerException here.
        customHeaders = ConcurrentHashMap<String, String>()
        customHeaders["dw-version"] = DeviceInfo.getAppVersion()
        customHeaders["dw-version-code"] = DeviceInfo.getVersionCodeStr()
        customHeaders["dw-os"] = "adr"
        // The !! throws if CommonService is not registered with Axis; the same holds for the three
        // lookups below.
        customHeaders["dw-country"] = Axis.getService(CommonService::class.java)!!.country
        customHeaders["dw-sys-country"] = DeviceInfo.getSysCountry()
        customHeaders["dw-language"] = Axis.getService(CommonService::class.java)!!.language
        customHeaders["dw-appname"] = Axis.getService(CommonService::class.java)!!.appName
        customHeaders["dw-deviceid"] = DeviceInfo.getDeviceId()
        customHeaders["dw-machaine"] = Axis.getService(CommonService::class.java)!!.deviceModel
        customHeaders["dw-sys-version"] = DeviceInfo.getOsSdkInt()
        customHeaders["Dw-Ua"] = DeviceInfo.getUserAgent()
        // Falls back to an empty value when the language preference was never saved.
        customHeaders["dw-user-language"] = PrefsUtil.getString(R.string.pre_key_language_code, "")
    }

    private fun loadUrl(url: String?) {
        if (url == null) {
            return
        }
        currentUrl = url
        // The uid is rewritten on every load, so a login between loads is reflected; with no
        // LoginService or a null uid the header becomes "0".
        customHeaders["dw-uid"] = "${(Axis.getService(LoginService::class.java)?.uid ?: 0L)}"
        currentUrl?.let { mWebView.loadUrl(it, customHeaders) }
    }

    private fun initWebSettings(webView: WebView) {
        val ws = webView.settings
        // mixedContentMode only exists from Lollipop (API 21), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        ws.loadWithOverviewMode = true
        ws.useWideViewPort = true
        ws.javaScriptEnabled = true
        ws.domStorageEnabled = true
        ws.displayZoomControls = false
        ws.builtInZoomControls = false
        // Fixing textZoom at 100 keeps page text at its designed size whatever the system font
        // scale.
        ws.textZoom = 100
        ws.allowFileAccess = true
        ws.loadsImagesAutomatically = true
    }

    private fun initWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Going through loadUrl makes the asset path the currentUrl and sends the headers
                // again.
                loadUrl("file:///android_asset/web_error.html")
            }

            // Links handled by the app's router or not using http(s) are consumed here
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The app router gets the first chance at every link, and returning true stops the
                // WebView from loading it.
                if (UrlJumper.handleUrl(this@CommonWebViewActivity, url, true)) return true
                // http(s) links are recorded and left to the default handling; any other scheme,
                // such as "tel:", falls through and is swallowed by returning true.
                if (url?.startsWith("http") == true || url?.startsWith("https") == true) {
                    currentUrl = url
                    return super.shouldOverrideUrlLoading(view, url)
                }
                return true
            }

            override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                // Returning true makes the WebView ignore the back key and leave it to the
                // activity.
                return if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
                    true
                } else super.shouldOverrideKeyEvent(view, event)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the overlay shown in initData; this also fires after the error page
                // finishes.
                hideLoadingView()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.common_webview_activity

    override fun init(): Boolean {
        // The intent extra replaces the injected url only when it is non-empty.
        val url = intent.getStringExtra("url")
        if (!TextUtils.isEmpty(url)) {
            this.url = url
        }
        return !TextUtils.isEmpty(this.url)
    }

    override fun initData(savedInstanceState: Bundle?) {
        initWebSettings(mWebView)
        initWebViewClient()

        // The title comes from the intent extra first, then the injected title, then an empty
        // string.
        val tmpTitle = intent.getStringExtra("title") ?: title ?: ""
        mTitleTv.text = tmpTitle

        showLoadingView()

        initCustomHeaders()
        loadUrl(url)

    }

    override fun onClick(v: View?) {
        when (v) {
            mBtnBackIv -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so it applies to any layout inflated there.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        // Fills url and title from the router arguments.
        ARouter.getInstance().inject(this);
    }
}
