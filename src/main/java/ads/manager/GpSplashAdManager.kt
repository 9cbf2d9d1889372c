/*
 * Manages a Google Mobile Ads interstitial in its own singleton, following the same load, show and
 * event path as GpInterstitialAdManager but with separate fields, so this ad and that one are
 * loaded and tracked independently. loadAd starts an asynchronous load whose GpSplashLoadCallback
 * stores the ad, and show attaches a GpSplashContentCallback that clears the ad once it is shown
 * or fails to show. Events go to the PlacementListener stored by the latest loadAd and to
 * GpAdContext.analytics. A new loadAd is needed before every display.
 */
package ads.manager

import android.app.Activity
import android.content.Context
import ad.placement.PlacementListener
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * 插页广告管理器
 */
object GpSplashAdManager {
    /**
     * Holds at most one loaded ad; set by GpSplashLoadCallback and cleared when the ad is shown,
     * fails to show, a later load fails, or release runs.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Listener from the latest loadAd, read by every pending callback at event time.
     */
    private var callback: PlacementListener? = null

    /**
     * True from a successful load until the ad is shown, fails to show, or release is called.
     */
    fun isAdLoaded(): Boolean = interstitialAd != null
    /**
     * 预加载广告
     */
    fun loadAd(context: Context?, adId: String?, callback: PlacementListener?) {
        // Null arguments return before the previous callback is replaced.
        if (adId == null || context == null) return
        this.callback = callback
        val adRequest = AdRequest.Builder().build()
        GpAdLogger.debug("AdService", "preload interstitial adId:$adId")
        // Asynchronous: isAdLoaded stays false until GpSplashLoadCallback.onAdLoaded runs.
        InterstitialAd.load(
            context,
            adId,
            adRequest,
            GpSplashLoadCallback(adId)
        )
    }


    /**
     * Drops references without destroying the ad; a later show then logs the 10086 failure to
     * analytics with no listener to notify.
     */
    fun release() {
        callback = null
        interstitialAd = null
    }

    fun show(activity: Activity?, adId: String?) {
        if (interstitialAd != null && activity != null) {
            // Attached before the finishing check, so a finishing activity keeps the ad with this
            // callback set and nothing is reported.
            interstitialAd?.fullScreenContentCallback = GpSplashContentCallback(adId)
            if (!activity.isFinishing) {
                interstitialAd?.show(activity)
                GpAdLogger.debug("GpSplashAdManager", "InterstitialAd show")
            }
            return
        }
        // Either a missing ad or a null activity reaches this failure path with code 10086.
        callback?.let {
            it.onPlacementReward("InterstitialAd is null", 10086)
        }
        GpAdContext.analytics?.logError(adId, 10086, "InterstitialAd is null")

        GpAdLogger.info("GpSplashAdManager", "InterstitialAd is null")
    }

    internal class GpSplashLoadCallback(private val placementId: String) :
        InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            GpAdLogger
                .info("GpSplashAdManager", "InterstitialAd was loaded.")
            // Qualified because the parameter shadows the field of the same name.
            GpSplashAdManager.interstitialAd = interstitialAd
            GpAdContext.analytics?.logShow(interstitialAd.adUnitId)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            GpAdLogger
                .info(
                    "GpSplashAdManager",
                    "InterstitialAd onAdFailedToLoad adErrorMessage:${adError.message}"
                )
            // This is the manager's field, so a failed load also discards an ad kept from an
            // earlier successful load; the failure is logged to analytics only.
            interstitialAd = null
            GpAdContext.analytics?.run {
                logReward(placementId, adError.code, adError.message)
            }
        }
    }

    /**
     * placementId 广告id
     */
    class GpSplashContentCallback(private val placementId: String?) : FullScreenContentCallback(){

        /**
         * Only notifies the listener, since the ad was already cleared when it was shown.
         */
        override fun onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            callback?.onPlacementClosed(placementId)
            GpAdLogger.info("GpSplashAdManager", "InterstitialAd onAdDismissedFullScreenContent")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
            // Called when fullscreen content failed to show.
            interstitialAd = null
            // A null error clears the ad without notifying the listener or analytics.
            adError?.let {
                callback?.onPlacementReward(it.message, it.code)
                GpAdContext.analytics?.logError(placementId, it.code, it.message)
            }

            GpAdLogger
                .info(
                    "GpSplashAdManager",
                    "InterstitialAd onAdFailedToShowFullScreenContent adError:$adError"
                )
        }

        /**
         * Clearing on show makes isAdLoaded false while the ad is on screen, so each display needs
         * a new load.
         */
        override fun onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            interstitialAd = null
            callback?.onPlacementShown(placementId)

            GpAdContext.analytics?.logLoad(placementId)
            GpAdLogger.info("GpSplashAdManager", "InterstitialAd onAdShowedFullScreenContent")
        }
    }
}
