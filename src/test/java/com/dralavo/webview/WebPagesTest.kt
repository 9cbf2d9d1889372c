package com.dralavo.webview

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.ai.fly.biz.main.MainActivity
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.obdelia.webview.JsSupportWebActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.net.URLEncoder

/**
 * Web pages opened by an action URL that reaches MainActivity (as a push, banner or
 * deep link hands it on): /web/interweb loads the page in the app's web screen with the app's
 * dw-* headers, /web/exweb hands it to the phone's browser, and web/innershare opens the JS-SDK
 * page, whose bridge answers the page's calls and saves the file a page asks for to the album.
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(WebPagesTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** MainActivity given an action URL, then the activity of that class it started. */
    private fun openFromMain(actionUrl: String, target: Class<*>): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("action", actionUrl)).setup().get()
        ShadowLooper.idleMainLooper()
        val started = generateSequence { shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == target.name }
        assertNotNull("${target.simpleName} started", started)
        return started!!
    }

    @Test
    fun anInAppPageLoadsWithTheAppsHeaders() {
        val page = "https://help.example/faq?x=1"
        val intent = openFromMain("https://api.example/?action=web/interweb&url=${enc(page)}&title=Help", CommonWebViewActivity::class.java)
        val screen = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()
        val webView = screen.findViewById<WebView>(R.id.mWebView)
        val shadow = shadowOf(webView)
        assertEquals(page, shadow.lastLoadedUrl)
        assertEquals("adr", shadow.lastAdditionalHttpHeaders["dw-os"])
        assertTrue(shadow.lastAdditionalHttpHeaders.containsKey("dw-deviceid"))
        assertEquals("Help", screen.findViewById<android.widget.TextView>(R.id.mTitleTv).text.toString())
    }

    /** The settings' and sign-in screens' terms and privacy pages, through the app's WebViewService. */
    @Test
    fun theWebViewServiceOpensTheAppsWebScreen() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        Axis.getService(WebViewService::class.java)!!.gotoWebView(host, "Privacy", "https://app.example/privacy")
        val started = shadowOf(host).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, started.component?.className)
        assertEquals("https://app.example/privacy", started.getStringExtra("url"))
        assertEquals("Privacy", started.getStringExtra("title"))
    }

    @Test
    fun anExternalPageGoesToTheBrowser() {
        val page = "https://www.example.com/terms"
        val intent = openFromMain("https://api.example/?action=web/exweb&url=${enc(page)}", ExWebViewDelegateActivity::class.java)
        // A browser on the phone to take the link.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "org.browser"; name = "org.browser.Main" }
            })
        val screen = Robolectric.buildActivity(ExWebViewDelegateActivity::class.java, intent).setup().get()
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(page, view.dataString)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theJsSdkPageAnswersItsBridgeAndSavesAFileToTheAlbum() {
        val page = "https://h5.example/share?action=web/innershare&id=3"
        val intent = openFromMain(page, JsSupportWebActivity::class.java)
        val screen = Robolectric.buildActivity(JsSupportWebActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val fragment = screen.webFragment!!
        assertEquals(page, shadowOf(fragment.webView).lastLoadedUrl)

        // A video on the server for the page to save.
        val video = byteArrayOf(0, 0, 0, 24, 'f'.code.toByte(), 't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte())
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "result.mp4", RequestBody.create(MediaType.parse("video/mp4"), video)).build()
        val stored = OkHttpClient().newCall(Request.Builder().url(server!!.baseUrl() + "/files").post(upload).build())
            .execute().use { JSONObject(it.body()!!.string()).getString("url") }

        // The page's call, through the bridge object it sees as window.AndroidJSInterfaceV2.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val answer = fragment.jsBridge.invoke("ui", "saveFile", """{"url":"$stored","mimeType":"video/mp4"}""", "cb1")
        assertEquals(-1, JSONObject(answer).getInt("code"))
        // An unknown module answers the same failure code, without calling anything.
        assertEquals(-1, JSONObject(fragment.jsBridge.invoke("nope", "x", "{}", "cb2")).getInt("code"))

        val dir = AppCacheFileUtil.getCacheDir("result_video")
        var saved: File? = null
        // The file is renamed from its .temp name, then the success callback hands it to the album.
        fun scanned() = shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data?.path == saved!!.absolutePath }
        for (i in 0 until 300) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
            saved = dir.listFiles()?.firstOrNull { it.name.startsWith("holi_") && !it.name.endsWith(".temp") && it.length() == video.size.toLong() }
            if (saved != null && scanned()) break
        }
        assertNotNull("saved", saved)
        assertTrue("handed to the album", scanned())
    }
}
