/*
 * Manages one Google Mobile Ads rewarded ad in a singleton with a single RewardListener. loadAd
 * starts an asynchronous load handled by GpRewardLoadCallback, which stores the ad; show attaches
 * a GpRewardContentCallback and passes the shared GpRewardEarnedListener. Every callback writes
 * the shared rewardedAd and reads the current callback field, so events from an earlier load reach
 * whichever listener the latest loadAd stored. The ad is kept while on screen and is cleared only
 * on dismissal, show failure, load failure or release.
 */
package ads.manager

import android.app.Activity
import android.content.Context
import ad.reward.RewardListener
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * 奖励视频广告管理器
 */
object GpRewardAdManager {
    private var rewardedAd: RewardedAd? = null
    private var callback: RewardListener? = null
    /**
     * True from a successful load until the ad is dismissed, fails to show, or release is called;
     * it stays true while the ad is displayed.
     */
    val isAdLoaded: Boolean
        get() = rewardedAd != null

    fun release() {
        callback = null
        rewardedAd = null
    }

    fun loadAd(context: Context?, placementId: String?, callback: RewardListener?) {
        // A null argument returns before the callback is replaced.
        if (placementId == null || context == null) return
        this.callback = callback
        val adRequest = AdRequest.Builder().build()
        GpAdLogger.debug("AdService", "preload reward adId:$placementId")
        RewardedAd.load(
            context,
            placementId,
            adRequest,
            GpRewardLoadCallback(placementId)
        )
    }

    fun show(activity: Activity?, placementId: String?) {
        if (rewardedAd != null && activity != null) {
            // If the activity is finishing, nothing is shown or reported and the ad is kept.
            if (!activity.isFinishing) {
                rewardedAd?.fullScreenContentCallback = GpRewardContentCallback(placementId)
                rewardedAd?.show(activity, GpRewardEarnedListener)
            }
            return
        }
        // Reached when the ad or the activity is null; placementId.toString() turns a null id into
        // the text "null".
        callback?.let {
            it.onRewardVerified(placementId.toString(), "mRewardedAd is null", 10086)
        }
        GpAdContext.analytics?.logError(placementId, 10086, "mRewardedAd is null")
    }


    /**
     * placementId 广告id
     */
    internal class GpRewardLoadCallback(private val placementId: String) :
        RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            rewardedAd = ad
            // A successful load is reported through the listener's onAdClicked with the loaded
            // ad's unit id.
            callback?.onAdClicked(rewardedAd?.adUnitId)
            GpAdContext.analytics?.logShow(placementId)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            rewardedAd = null
            // Load failures go to the listener's onReward and to analytics' logReward with the
            // SDK's code and message.
            callback?.onReward(placementId, adError.code, adError.message)

            GpAdContext.analytics?.logReward(placementId, adError.code, adError.message)
        }
    }

    /**
     * A single shared instance that reads callback and rewardedAd at reward time, so it reports to
     * the current listener and passes a null id if no ad is held at that moment.
     */
    private object GpRewardEarnedListener :
        OnUserEarnedRewardListener {
        override fun onUserEarnedReward(rewardItem: RewardItem) {
            // Handle the reward.
            callback?.onAdClosed(rewardedAd?.adUnitId)
        }
    }

    /**
     * Each show gets its own instance bound to that call's placement id; dismissal is reported as
     * onAdFailed, a show failure as onRewardVerified, and a successful show as onAdLoaded.
     */
    class GpRewardContentCallback(private val placementId: String?) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() { // Called when ad is dismissed.  Set the ad reference to null so you
            // don't show the ad a second time.
            rewardedAd = null
            callback?.onAdFailed(placementId)
            GpAdLogger.info("GPRewardAdManager", "RewardedAd was Dismissed")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError?) { // Called when ad fails to show.  Set the ad reference to null so you
            // don't show the ad a second time.
            rewardedAd = null
            // A null error still clears the ad but notifies no one.
            adError?.let {
                callback?.onRewardVerified(placementId, it.message, it.code)
                GpAdContext.analytics?.logError(placementId, it.code, it.message)
            }

            GpAdLogger.info("GPRewardAdManager", "RewardedAd was failed load")
        }

        /**
         * The ad reference is kept here, so isAdLoaded remains true until dismissal.
         */
        override fun onAdShowedFullScreenContent() { // Called when ad is shown.
            callback?.onAdLoaded(placementId)
            GpAdContext.analytics?.logLoad(placementId)

            GpAdLogger.info("GPRewardAdManager", "RewardedAd was show")
        }
    }
}
