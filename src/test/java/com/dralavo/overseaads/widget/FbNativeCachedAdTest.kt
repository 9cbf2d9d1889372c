/*
 * Checks that each of four Facebook native view types, given an ad cached under the placement
 * "native", ends visible with exactly one child after loadAd and one pass of the main looper.
 * NativeAdCache is shared across tests, so the helper must cache before it loads, and the cleanup
 * step empties the cache afterwards.
 */
package com.dralavo.overseaads.widget

import ad.banner.BannerAd
import ads.manager.NativeAdCache
import android.view.View
import android.widget.FrameLayout
import com.facebook.ads.NativeAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A new Facebook native view whose own request gets no fill shows an ad kept in the cache.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FbNativeCachedAdTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun clearCache() {
        // Both maps are emptied so that an ad or pending show left by one test cannot carry into
        // the next.
        NativeAdCache.nativeAdCache.clear()
        NativeAdCache.pendingShowAdMap.clear()
    }

    private fun showsTheCachedAd(view: FrameLayout) {
        NativeAdCache.cacheAd("native", NativeAd(app, "native"))
        (view as BannerAd).loadAd()
        // Runs the main-thread work that loadAd queued, so the checks see its effect.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1, view.childCount)
    }

    @Test
    fun aNewDialogViewShowsTheCachedAd() = showsTheCachedAd(FbDialogNativeUnifiedView(app, -1, -1, "native"))

    @Test
    fun aNewFlowViewShowsTheCachedAd() = showsTheCachedAd(FbFlowNativeUnifiedView(app, -1, -1, "native"))

    @Test
    fun aNewNativeBannerShowsTheCachedAd() = showsTheCachedAd(FbNativeBannerUnifiedView(app, "native"))

    @Test
    fun aNewVideoFlowViewShowsTheCachedAd() = showsTheCachedAd(FbVideoFlowNativeUnifiedView(app, -1, -1, "native"))
}
