/*
 * Adapts the static RewardAdManager to RewardedLoader, forwarding each call unchanged; a load also
 * reports its ad id to analytics.
 */
package app.ads.core

import ad.reward.RewardListener
import ad.reward.RewardedLoader
import ads.manager.RewardAdManager
import android.app.Activity
import android.content.Context

class FbRewardAdService : RewardedLoader {
    override fun isReady(): Boolean {
        return RewardAdManager.isAdReady()
    }

    override fun show(activity: Activity?, adId: String?) {
        RewardAdManager.showAd(activity, adId)
    }

    override fun load(context: Context?, adId: String, adListener: RewardListener) {
        RewardAdManager.loadAd(context, adId, adListener)

        // Runs as soon as the load is requested, whether or not an ad arrives.
        GpAdContext.analytics?.logClick(adId)
    }

    override fun release() {
        RewardAdManager.release()
    }
}
