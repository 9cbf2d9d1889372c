/*
 * Adapts the static InterstitialAdManager to InterstitialLoader: readiness, showing, loading and
 * release are forwarded unchanged, and each load also reports its ad id to analytics.
 */
package app.ads.core

import ad.placement.InterstitialLoader
import ad.placement.PlacementListener
import ads.manager.InterstitialAdManager
import android.app.Activity
import android.content.Context

class FbInterstitialAdService : InterstitialLoader {
    override fun isReady(): Boolean {
        return InterstitialAdManager.isAdReady()
    }

    override fun show(activity: Activity?, adId: String?) {
        InterstitialAdManager.showAd(activity, adId)
    }

    override fun load(context: Context, adId: String, listener: PlacementListener?) {
        InterstitialAdManager.loadAd(context, adId, listener)

        // Logged as soon as the load starts, not on completion; skipped when no tracker is set.
        GpAdContext.analytics?.logClick(adId)
    }

    override fun release() = InterstitialAdManager.release()
}
