/*
 * Adapts GpRewardAdManager to RewardedLoader, used when unitId is not "FB"; readiness comes from
 * the manager's isAdLoaded property, and each load is reported to analytics.
 */
package app.ads.core

import ad.reward.RewardListener
import ad.reward.RewardedLoader
import ads.manager.GpRewardAdManager
import android.app.Activity
import android.content.Context

class MobileRewardAdService : RewardedLoader {
    override fun isReady(): Boolean {
        return GpRewardAdManager.isAdLoaded
    }

    override fun show(activity: Activity?, adId: String?) {
        GpRewardAdManager.show(activity, adId)
    }

    override fun load(context: Context?, adId: String, adListener: RewardListener) {
        GpRewardAdManager.loadAd(context, adId, adListener)

        // Sent when loading starts, not when the reward ad arrives.
        GpAdContext.analytics?.logClick(adId)
    }

    override fun release() {
        GpRewardAdManager.release()
    }

}
