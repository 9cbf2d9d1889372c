/*
 * Keeps one Facebook rewarded video ad in a singleton and passes its SDK events, including
 * server-side reward outcomes, on to the latest callback and to GpAdContext.analytics. loadAd
 * replaces the ad and callback, isAdReady gates showAd, and release destroys the ad and clears
 * both fields. The nested listener reads rewardedVideoAd and rewardCallback when each event
 * arrives, so events that use rewardedVideoAd?.placementId report the newest ad's id, even for an
 * earlier load.
 */
package ads.manager

import android.app.Activity
import android.content.Context
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import ad.reward.RewardListener as RewardAdCallback
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.S2SRewardedVideoAdListener

object RewardAdManager {


    private var rewardedVideoAd: RewardedVideoAd? = null

    private var rewardCallback: RewardAdCallback? = null

    fun isAdReady(): Boolean {
        // With no ad, both comparisons fail and the result is false; an ad the SDK has invalidated
        // also counts as not ready.
        return rewardedVideoAd?.isAdLoaded == true && rewardedVideoAd?.isAdInvalidated == false
    }

    fun release() {
        rewardCallback = null
        rewardedVideoAd?.destroy()
        // Clearing the reference makes isAdReady false after release.
        rewardedVideoAd = null
    }

    fun loadAd(context: Context?, placementId: String?, rewardListener: RewardAdCallback?) {
        placementId ?: return
        context ?: return

        rewardedVideoAd = RewardedVideoAd(context, placementId)
        rewardCallback = rewardListener

        // A new listener is made for each load and not stored; older listeners still report
        // through the shared fields.
        val listener = RewardListener()

        val loadAdConfig = rewardedVideoAd?.buildLoadAdConfig()?.withAdListener(listener)?.build()

        rewardedVideoAd?.loadAd(loadAdConfig)
    }

    fun showAd(activity: Activity?, placementId: String?) {
        if (!isAdReady()) {
            GpAdLogger.log("GPRewardAdManager", "Reward ad show fail")
            // A failed show uses the same method, message and code as onRewardServerFailed, so the
            // callback cannot tell the two apart.
            rewardCallback?.onRewardVerified(rewardedVideoAd?.placementId, "onRewardServerFailed", 10086)
            return
        }
        rewardedVideoAd?.show()
    }

    /**
     * The S2S listener interface adds the server reward callbacks to the usual rewarded-video
     * events.
     */
    class RewardListener : S2SRewardedVideoAdListener {
        override fun onRewardServerSuccess() {
        }

        override fun onRewardServerFailed() {
            rewardCallback?.onRewardVerified(rewardedVideoAd?.placementId, "onRewardServerFailed", 10086)
        }

        override fun onRewardedVideoClosed() {
            rewardCallback?.onAdFailed(rewardedVideoAd?.placementId)
        }

        override fun onRewardedVideoCompleted() {
            rewardCallback?.onAdClosed(rewardedVideoAd?.placementId)
        }

        override fun onAdClicked(ad: Ad?) {
            GpAdContext.analytics?.logClose(ad?.placementId)
        }

        override fun onAdLoaded(ad: Ad?) {
            rewardCallback?.onAdClicked(ad?.placementId)
            GpAdContext.analytics?.logShow(ad?.placementId)
        }

        override fun onError(ad: Ad?, error: AdError?) {
            // A null error skips the callback and analytics entirely.
            if (error != null) {
                val errorCode = error.errorCode
                rewardCallback?.onReward(ad?.placementId, errorCode, error.errorMessage)
                GpAdContext.analytics?.logReward(ad?.placementId, errorCode, error.errorMessage)
                GpAdContext.analytics?.logError(ad?.placementId, errorCode, error.errorMessage)
            }
        }

        override fun onLoggingImpression(ad: Ad?) {
            rewardCallback?.onAdLoaded(ad?.placementId)
            GpAdContext.analytics?.logLoad(ad?.placementId)
        }

    }


}
