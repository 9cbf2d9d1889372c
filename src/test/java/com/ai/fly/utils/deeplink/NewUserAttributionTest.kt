package com.ai.fly.utils.deeplink

import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.ai.fly.base.service.ABTestService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.appsflyer.AppsFlyerLib
import com.dralavo.webview.CommonWebViewActivity
import com.facebook.applinks.AppLinkData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import java.net.URLEncoder

/**
 * A new user's install attribution, as the attribution SDKs answer it, opens what it names
 * once the main screen is up: Facebook's deferred app link opens the template it names, AppsFlyer's
 * conversion data of a shared page opens that page. The app opens these only within 2 s of the main
 * screen's first resume (MainViewModel.launchTime); each test lets the answer arrive before that
 * resume, as on a fast phone, so that a loaded host's delays fall outside the window.
 */
@RunWith(RobolectricTestRunner::class)
class NewUserAttributionTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** NewUserArrangement keeps one install's answers for the process: each test is a fresh install. */
    @Before
    fun freshInstall() {
        Axis.destroyService(ABTestService::class.java) // no A/B groups an earlier test's server gave
        NewUserArrangement.setActionListener(null) // no main screen of an earlier test listens
        val fresh = mapOf("attributionReceived" to false, "googleDeferredReceived" to false,
            "facebookDeferredReceived" to false, "googleDeepLinkSet" to false, "facebookDeepLinkSet" to false,
            "actionPending" to false, "action" to NewUserArrangement.Action.NOT_READY, "mediaSource" to "unknown",
            "deferredDeepLink" to null, "deferredData" to null, "holiShareInnerUrl" to null, "appsFlyerData" to null)
        fresh.forEach { (name, value) ->
            NewUserArrangement::class.java.getDeclaredField(name).apply { isAccessible = true }.set(NewUserArrangement, value)
        }
    }

    @After
    fun noLink() {
        AppLinkData.setDeferredLinkForTest(null)
    }

    private fun arrangement(field: String) =
        NewUserArrangement::class.java.getDeclaredField(field).apply { isAccessible = true }.get(NewUserArrangement)

    /**
     * The main screen's first start (its creation starts the deferred-link lookups), resumed once
     * the attribution's answer has reached it, then the activity of that class started.
     */
    private fun startMainThenFind(target: Class<*>, answered: String): Intent? {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).create()
        repeat(150) {
            if (arrangement(answered) != true) Thread.sleep(100)
        }
        assertEquals("attribution answered", true, arrangement(answered))
        main.start().postCreate(null).resume().visible()
        repeat(150) {
            ShadowLooper.idleMainLooper()
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == target.name }
                ?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    @Test
    fun facebooksDeferredLinkOpensTheTemplateItNames() {
        AppLinkData.setDeferredLinkForTest(Uri.parse("vfly://deeplink.example?r=web/unsupport&action=material/edit&bi_id=SDK_77"))
        val opened = startMainThenFind(MaterialEditActivity::class.java, "facebookDeferredReceived")
        assertNotNull("template editor opened", opened)
        assertEquals("SDK_77", opened!!.getStringExtra("bi_id"))
        assertEquals("Facebook Ads", NewUserArrangement.getMediaSource())
    }

    @Test
    fun appsFlyersSharedPageAttributionOpensThatPage() {
        val page = "https://api.example/?action=web/interweb&url=" + URLEncoder.encode("https://share.example/p/9", "UTF-8")
        val innerUrl = Base64.encodeToString(URLEncoder.encode(page, "UTF-8").toByteArray(), Base64.NO_WRAP)
        AppsFlyerLib.getInstance().setConversionDataForTest(mutableMapOf(
            "is_first_launch" to true, "media_source" to "VFlyWebShareHoli", "inner_url" to innerUrl))
        val opened = startMainThenFind(CommonWebViewActivity::class.java, "attributionReceived")
        assertNotNull("shared page opened", opened)
        assertEquals("https://share.example/p/9", opened!!.getStringExtra("url"))
        assertEquals("VFlyWebShareHoli", NewUserArrangement.getMediaSource())
    }

    @Test
    fun aSharedPageAttributionAfterTheDeferredAnswersIsActedOnOnce() {
        val actions = mutableListOf<NewUserArrangement.Action>()
        NewUserArrangement.setActionListener(object : NewUserArrangement.ActionListener {
            override fun onAction(action: NewUserArrangement.Action) {
                actions.add(action)
            }
        })
        NewUserArrangement.setFacebookDeferredDeepLink(null)
        NewUserArrangement.setGoogleDeferredDeepLink(null)
        val innerUrl = Base64.encodeToString(URLEncoder.encode("https://share.example/p/9", "UTF-8").toByteArray(), Base64.NO_WRAP)
        NewUserArrangement.onAppsFlyerAttribution(mapOf(
            "is_first_launch" to true, "media_source" to "VFlyWebShareHoli", "inner_url" to innerUrl))
        assertEquals(listOf(NewUserArrangement.Action.HOLI_SHARE_DEEP_LINK), actions)
    }
}
