package com.dralavo.overseaads.widget

import ads.manager.AdsCacheManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.ad.GpAdIdConfig
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The home feed's native ad. The app's start asks AdMob for the feed's ad; without a fill the
 * feed has no ad slot. An ad AdMob answers is kept (AdsCacheManager, as the loader's callback keeps
 * it): the feed's next first page gives it the sixth slot, whose native view shows the ad's headline
 * and call to action. A member's feed has no ad slot at all.
 */
abstract class HomeFeedNativeAdJourney {

    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(HomeFeedNativeAdJourney::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    protected val feedAdId: String get() = GpAdIdConfig.getAdmobIds()!!.homeMaterialFlowAdId!!

    /** An ad as AdMob answers it (its own network's adapter). */
    protected fun admobAd(headline: String) = object : NativeAd() {
        override fun getHeadline() = headline
        override fun getBody() = "b"
        override fun getCallToAction() = "Install"
        override fun getIcon(): Image? = null
        override fun getStarRating(): Double? = null
        override fun getAdvertiser() = "a"
        override fun getStore() = "s"
        override fun getPrice() = "p"
        override fun getMediaContent(): MediaContent? = null
        override fun getResponseInfo() = ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")
        override fun destroy() {}
    }

    protected fun waitFor(until: () -> Boolean): Boolean {
        repeat(150) {
            ShadowLooper.idleMainLooper()
            if (until()) return true
            Thread.sleep(100)
        }
        return false
    }

    /** A start of the main screen, its home tab once the feed's first page has loaded. */
    protected fun homeFeed(): MaterialHomeFragment {
        Axis.destroyService(CommonService::class.java)
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        assertTrue("feed loaded", waitFor {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 5
        })
        return home!!
    }

    protected fun adSlots(home: MaterialHomeFragment) = home.materialAdapter.data.indices.filter { home.materialAdapter.data[it].itemType == 2 }
}

@RunWith(RobolectricTestRunner::class)
class HomeFeedNativeAdTest : HomeFeedNativeAdJourney() {

    @Test
    fun aFilledFeedAdTakesTheSixthSlotAndShowsItsHeadline() {
        // Asked for at start; AdMob filled nothing, so the feed has no ad slot.
        assertEquals(emptyList<Int>(), adSlots(homeFeed()))
        assertTrue("asked at start", waitFor { AdsCacheManager.requestStatus[feedAdId] == -925 })

        AdsCacheManager.cacheAd(feedAdId, admobAd("Make it yours"))
        val home = homeFeed()
        assertEquals(listOf(5), adSlots(home))

        val list = home.contentRecyclerView
        val position = home.materialAdapter.headerLayoutCount + 5
        list.scrollToPosition(position)
        assertTrue("ad slot bound", waitFor { list.findViewHolderForAdapterPosition(position) != null })
        val slot = list.findViewHolderForAdapterPosition(position)!!.itemView
        var shown: GpFlowNativeUnifiedView? = null
        assertTrue("ad shown", waitFor {
            shown = findNativeView(slot)
            shown?.visibility == View.VISIBLE
        })
        assertEquals("Make it yours", shown!!.findViewById<TextView>(com.dralavo.overseaads.R.id.ad_headline).text.toString())
        assertEquals("Install", shown!!.findViewById<TextView>(com.dralavo.overseaads.R.id.ad_call_to_action).text.toString())
    }

    private fun findNativeView(view: View): GpFlowNativeUnifiedView? {
        if (view is GpFlowNativeUnifiedView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) findNativeView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeFeedNativeAdMemberTest : HomeFeedNativeAdJourney() {

    companion object {
        /** The member's purchase, restored at the app's start. */
        @BeforeClass
        @JvmStatic
        fun purchase() {
            BillingClient.setPurchasesForTest(listOf(Purchase("feed-token", listOf("vip_month"), Purchase.PurchaseState.PURCHASED, true)))
        }

        @AfterClass
        @JvmStatic
        fun clearPurchases() = BillingClient.setPurchasesForTest(null)
    }

    @Test
    fun aMembersFeedHasNoAdSlotEvenWithAnAdKept() {
        AdsCacheManager.cacheAd(feedAdId, admobAd("Make it yours"))
        val home = homeFeed()
        assertFalse(home.materialAdapter.data.isEmpty())
        assertEquals(emptyList<Int>(), adSlots(home))
        assertNotNull(home.materialAdapter.data.firstOrNull { it.itemType == 1 })
    }
}
