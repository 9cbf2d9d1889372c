package ads.manager

import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

/**
 * The rules the native ad views rest on: a feed only shows a kept ad while one is pending, and
 * an ad from another network than AdMob is shown only in a debug build.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdRulesTest {

    /**
     * Fixed text fields and no media; a null adapter gives a null ResponseInfo, the case of an ad
     * that reports no network at all.
     */
    private fun ad(adapter: String?) = object : NativeAd() {
        override fun getHeadline() = "h"
        override fun getBody() = "b"
        override fun getCallToAction() = "c"
        override fun getIcon(): Image? = null
        override fun getStarRating(): Double? = null
        override fun getAdvertiser() = "a"
        override fun getStore() = "s"
        override fun getPrice() = "p"
        override fun getMediaContent(): MediaContent? = null
        override fun getResponseInfo() = adapter?.let { ResponseInfo(it) }
        override fun destroy() {}
    }

    @After
    fun release() {
        // pendingAds is reached through the class rather than an instance, so an ad kept here
        // would still be there in the next test and make hasPendingAds("unit-1") start out true.
        AdsCacheManager.pendingAds.clear()
        RuntimeInfo.setDebug(false)
    }

    @Test
    fun pendingAdsAreThereOnlyWhenKept() {
        assertFalse(AdsCacheManager.hasPendingAds("unit-1"))
        AdsCacheManager.addPendingAd("unit-1", ad(null))
        assertTrue(AdsCacheManager.hasPendingAds("unit-1"))
        // Pending ads are kept per unit id: an ad kept for unit-1 does not count for unit-2.
        assertFalse(AdsCacheManager.hasPendingAds("unit-2"))
    }

    @Test
    fun otherNetworksShowOnlyInADebugBuild() {
        // Only the adapter class name separates the two ads, and it alone decides which network an
        // ad counts as.
        val admob = ad("com.google.ads.mediation.admob.AdMobAdapter")
        val other = ad("com.google.ads.mediation.facebook.FacebookAdapter")
        RuntimeInfo.setDebug(false)
        assertTrue(MediationUtil.canShowNativeAd(admob))
        assertFalse(MediationUtil.canShowNativeAd(other))
        // An ad with no ResponseInfo is refused in a release build as well.
        assertFalse(MediationUtil.canShowNativeAd(ad(null)))
        // Turning on the debug flag alone lets the non-AdMob ad through; release() sets it back to
        // false.
        RuntimeInfo.setDebug(true)
        assertTrue(MediationUtil.canShowNativeAd(other))
    }
}
