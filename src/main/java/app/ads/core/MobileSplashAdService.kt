/*
 * Serves splash ads from GpSplashAdManager as an InterstitialLoader for configs whose unitId is
 * not "FB"; a load passes the filter check, starts with GpAdContext's context and is then reported
 * to analytics.
 */
package app.ads.core

import ad.placement.InterstitialLoader
import ad.placement.PlacementListener
import ads.manager.GpSplashAdManager
import android.app.Activity
import android.content.Context

class MobileSplashAdService : InterstitialLoader {

    override fun isReady(): Boolean {
        return GpSplashAdManager.isAdLoaded()
    }

    override fun show(activity: Activity?, adId: String?) {
        GpSplashAdManager.show(activity, adId)
    }

    // Loads with the configured context; the passed context is not used
    override fun load(context: Context, adId: String, listener: PlacementListener?) {

        val f = GpAdContext.filter
        // When the filter accepts the id, the method returns before any loading or logging.
        if (f != null && f.accepts(adId)) {
            return
        }

        GpSplashAdManager.loadAd(GpAdContext.context, adId, listener)

        GpAdContext.analytics?.logClick(adId)

    }

    override fun release() {
        GpSplashAdManager.release()
    }


}
