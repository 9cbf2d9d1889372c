/*
 * Adapts GpInterstitialAdManager to InterstitialLoader; this is the variant GpAdServiceImpl picks
 * whenever unitId is not "FB", and each load also reports its ad id to analytics.
 */
package app.ads.core

import ad.placement.InterstitialLoader
import ad.placement.PlacementListener
import ads.manager.GpInterstitialAdManager
import android.app.Activity
import android.content.Context

class MobileInterstitialAdService : InterstitialLoader {
    override fun isReady(): Boolean {
        return GpInterstitialAdManager.isAdLoaded()
    }

    override fun show(activity: Activity?, adId: String?) {
        GpInterstitialAdManager.show(activity, adId)
    }

    override fun load(context: Context, adId: String, listener: PlacementListener?) {
        GpInterstitialAdManager.loadAd(context, adId, listener)

        // Sent once the load is requested, regardless of its outcome.
        GpAdContext.analytics?.logClick(adId)
    }

    override fun release() = GpInterstitialAdManager.release()
}
