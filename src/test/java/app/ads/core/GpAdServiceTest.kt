/*
 * Drives GpAdServiceImpl with AdConfig objects from config(), in which the unit id string ("GP" or
 * "FB") chooses the network and an optional blocked id adds a KeyFilter. The first test builds two
 * separate instances directly, so each init sees only its own config. The second test takes the
 * service registered with Axis instead, inits it with a filter and asks its banner loader for a
 * view.
 */
package app.ads.core

import ad.analytics.AnalyticsTracker
import ad.event.AdConfig
import ad.event.EventReporter
import ad.filter.KeyFilter
import android.app.Application
import android.content.Context
import com.dralavo.ad.GpAdService
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis

/**
 * The ad service start-up initialises through Axis: the configured ad network ("FB" or Google) picks
 * the loaders, full-screen loaders are built once, and a filtered ad id gets no ad view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GpAdServiceTest {

    /**
     * Only the context, unit id and filter vary; the reporter and analytics are null, so init and
     * the loaders must work without them.
     */
    private fun config(unit: String, blocked: String? = null) = object : AdConfig {
        override val context: Context? = RuntimeEnvironment.getApplication()
        // The filter accepts exactly the blocked keyword; with no blocked id there is no filter at
        // all.
        override val filter: KeyFilter? = blocked?.let { b -> object : KeyFilter { override fun accepts(keyword: String) = keyword == b } }
        override val eventReporter: EventReporter? = null
        override val unitId: String = unit
        override val isEnabled: Boolean = true
        override val analytics: AnalyticsTracker? = null
        override val isDebug: Boolean = false
    }

    @Test
    fun theConfiguredNetworkPicksTheLoaders() {
        val google = GpAdServiceImpl()
        google.init(config("GP"))
        assertTrue(google.interstitialAdService() is MobileInterstitialAdService)
        assertTrue(google.rewardAdService() is MobileRewardAdService)
        // Two calls return the same instance, so the interstitial loader is built once and then
        // kept.
        assertSame(google.interstitialAdService(), google.interstitialAdService())

        // A separate instance, since google already holds the Google interstitial loader it built
        // above.
        val fb = GpAdServiceImpl()
        fb.init(config("FB"))
        assertTrue(fb.interstitialAdService() is FbInterstitialAdService)
        assertTrue(fb.splashAdService() is FbSplashAdService)
    }

    @Test
    fun aFilteredAdIdGetsNoAdView() {
        // The Axis-registered service rather than a new impl, inited with a filter that answers
        // true only for "blocked-id".
        val service = Axis.getService(GpAdService::class.java)!!
        service.init(config("GP", blocked = "blocked-id"))
        val app = RuntimeEnvironment.getApplication()
        // 320 by 50 is the banner size asked for; for the id the filter matches, the loader
        // returns null instead of a view.
        assertNull(service.createBannerAdLoader().createAdView(app, 320, 50, "blocked-id"))
    }
}
