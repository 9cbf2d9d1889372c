/*
 * Drives MainActivity into the Status tab against a StubServer and checks where a native ad lands
 * on the feed's first page. The abstract journey starts one server per test class, drops held
 * services, builds the activity, switches tabs and waits for six items. The first subclass keeps
 * an AdMob ad and expects it at index 5 showing its headline. The second sets a purchase before
 * its class and expects no entry of wrap type 2.
 */
package app.video.list

import ads.manager.AdsCacheManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ad.GpAdIdConfig
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.video.VideoService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.overseaads.widget.GpVideoFlowNativeUnifiedView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
 * The Status tab's native-ad slot. An ad AdMob answered for the video feed (kept by
 * AdsCacheManager, as the loader's callback keeps it) takes the sixth place of the tab's first page
 * and its slot shows the ad; a member's Status feed has no ad slot.
 */
abstract class StatusFeedNativeAdJourney {

    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(StatusFeedNativeAdJourney::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /**
     * Read from GpAdIdConfig on each access; both !! fail the test if no AdMob ids are configured.
     */
    protected val videoFlowAdId: String get() = GpAdIdConfig.getAdmobIds()!!.videoFlowAdId!!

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
        // The adapter class named in the response is AdMob's own.
        override fun getResponseInfo() = ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")
        override fun destroy() {}
    }

    /**
     * Pumps the main looper and then checks the condition, up to 150 times with 100 ms sleeps,
     * about 15 seconds in all; on timeout it throws an AssertionError naming what was awaited.
     */
    protected fun waitFor(what: String, until: () -> Boolean) {
        repeat(150) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The main screen's "Status" tab once its first page has loaded. */
    protected fun statusFeed(): StatusHomeFragment {
        // Drops the Axis-held CommonService and VideoService before the activity is built, so
        // instances from an earlier test do not carry over.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.tabMe).performClick()
        ShadowLooper.idleMainLooper()
        val tab = main.supportFragmentManager.findFragmentByTag("tab_me")!!
        // The tab_me fragment is either the Status fragment itself or hosts it as a child; first()
        // fails the test if it is neither.
        val status = (tab as? StatusHomeFragment) ?: tab.childFragmentManager.fragments.filterIsInstance<StatusHomeFragment>().first()
        // At least six items, so index 5, the sixth place, exists.
        waitFor("the first page") { (status.videoRecyclerView?.adapter?.itemCount ?: 0) >= 6 }
        return status
    }

    protected fun data(status: StatusHomeFragment) = (status.videoRecyclerView.adapter as BaseQuickAdapter<MomentWrap, *>).data

    /**
     * Data indices whose iWrapType is 2; a result of listOf(5) means only the sixth entry is an ad
     * slot.
     */
    protected fun adSlots(status: StatusHomeFragment) = data(status).indices.filter { data(status)[it].iWrapType == 2 }
}

@RunWith(RobolectricTestRunner::class)
class StatusFeedNativeAdTest : StatusFeedNativeAdJourney() {

    @Test
    fun aKeptVideoFeedAdTakesTheSixthPlaceAndShowsItsHeadline() {
        // The ad is kept before the feed is built so that the first page can take it.
        AdsCacheManager.cacheAd(videoFlowAdId, admobAd("Watch this"))
        val status = statusFeed()
        assertEquals(listOf(5), adSlots(status))

        val list = status.videoRecyclerView
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // Adapter positions count the header views first, so data index 5 sits at the header count
        // plus 5.
        val position = adapter.headerLayoutCount + 5
        list.scrollToPosition(position)
        // The holder exists only once the list has laid out that position, hence the wait after
        // scrolling.
        waitFor("the ad slot bound") { list.findViewHolderForAdapterPosition(position) != null }
        val slot = list.findViewHolderForAdapterPosition(position)!!.itemView
        var shown: GpVideoFlowNativeUnifiedView? = null
        // The native view is searched again on each attempt, since it may appear or turn visible
        // only after binding finishes.
        waitFor("the ad shown") {
            shown = findNativeView(slot)
            shown?.visibility == View.VISIBLE
        }
        assertEquals("Watch this", shown!!.findViewById<TextView>(com.dralavo.overseaads.R.id.ad_headline).text.toString())
    }

    private fun findNativeView(view: View): GpVideoFlowNativeUnifiedView? {
        if (view is GpVideoFlowNativeUnifiedView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findNativeView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}

@RunWith(RobolectricTestRunner::class)
class StatusFeedNativeAdMemberTest : StatusFeedNativeAdJourney() {

    companion object {
        /** The member's purchase, restored at the app's start. */
        @BeforeClass
        @JvmStatic
        fun purchase() {
            // Set before the class so the purchase is already there when the app restores
            // purchases at start; it is cleared afterwards so other classes see none.
            BillingClient.setPurchasesForTest(listOf(Purchase("status-token", listOf("vip_month"), Purchase.PurchaseState.PURCHASED, true)))
        }

        @AfterClass
        @JvmStatic
        fun clearPurchases() = BillingClient.setPurchasesForTest(null)
    }

    @Test
    fun aMembersStatusFeedHasNoAdSlotEvenWithAnAdKept() {
        AdsCacheManager.cacheAd(videoFlowAdId, admobAd("Watch this"))
        val status = statusFeed()
        // The page is long enough that an ad would have had its sixth place, so the empty slot
        // list follows from the membership.
        assertTrue(data(status).size >= 6)
        assertEquals(emptyList<Int>(), adSlots(status))
    }
}
