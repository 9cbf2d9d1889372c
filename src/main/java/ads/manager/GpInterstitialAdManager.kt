/*
 * Manages one Google Mobile Ads interstitial in a singleton: loadAd starts an asynchronous load
 * whose GpInterstitialLoadCallback stores the resulting ad, and show displays it with a
 * GpInterstitialContentCallback that forwards full-screen events. Both nested callbacks read and
 * write the object's interstitialAd and callback fields, so a later loadAd replaces the listener
 * that every pending event reports to. The ad is dropped as soon as it is shown or fails to show,
 * so each display needs a fresh loadAd first. Failures go to the PlacementListener as
 * onPlacementReward and to GpAdContext.analytics.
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
object GpInterstitialAdManager {
    /**
     * Holds at most one loaded ad, set by the load callback and cleared once the ad is shown or fails to show.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Listener from the most recent loadAd call, shared by every pending load and content
     * callback.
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
        // Returns without storing the new callback when either argument is null.
        if (adId == null || context == null) return
        this.callback = callback
        val adRequest = AdRequest.Builder().build()
        GpAdLogger.debug("AdService", "preload interstitial adId:$adId")
        // Returns at once; the ad arrives later in onAdLoaded, so isAdLoaded stays false until
        // then.
        InterstitialAd.load(
            context,
            adId,
            adRequest,
            GpInterstitialLoadCallback(adId)
        )
    }


    /**
     * Only drops the references, so a show after this finds no ad and logs the 10086 failure to
     * analytics with no listener to notify.
     */
    fun release() {
        callback = null
        interstitialAd = null
    }

    fun show(activity: Activity?, adId: String?) {
        // The content callback is attached before show so the shown, dismissed and failed events
        // are routed; if the activity is finishing, the ad is kept for a later call and nothing is
        // reported.
        if (interstitialAd != null && activity != null) {
            interstitialAd?.fullScreenContentCallback = GpInterstitialContentCallback(adId)
            if (!activity.isFinishing) {
                interstitialAd?.show(activity)
                GpAdLogger.debug("GPInterstitialAdManager", "InterstitialAd show")
            }
            return
        }
        // Reached when either the ad or the activity is null, so both cases report the same 10086
        // failure.
        callback?.let {
            it.onPlacementReward("InterstitialAd is null", 10086)
        }
        GpAdContext.analytics?.logError(adId, 10086, "InterstitialAd is null")

        GpAdLogger.info("GPInterstitialAdManager", "InterstitialAd is null")
    }

    internal class GpInterstitialLoadCallback(private val placementId: String) :
        InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            GpAdLogger
                .info("GPInterstitialAdManager", "InterstitialAd was loaded.")
            // The qualified name is needed because the parameter of the same name shadows the
            // manager's field.
            GpInterstitialAdManager.interstitialAd = interstitialAd
            GpAdContext.analytics?.logShow(interstitialAd.adUnitId)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            GpAdLogger
                .info(
                    "GPInterstitialAdManager",
                    "InterstitialAd onAdFailedToLoad adErrorMessage:${adError.message}"
                )
            // With no shadowing parameter here, this clears the manager's field and discards any
            // ad stored by an earlier load; the failure goes only to analytics via logReward, not
            // to the listener.
            interstitialAd = null
            GpAdContext.analytics?.run {
                logReward(placementId, adError.code, adError.message)
            }
        }
    }

    /**
     * placementId 广告id
     */
    class GpInterstitialContentCallback(private val placementId: String?) : FullScreenContentCallback(){

        /**
         * Dismissal only notifies the listener, since the ad was already cleared when it was
         * shown.
         */
        override fun onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            callback?.onPlacementClosed(placementId)
            GpAdLogger.info("GPInterstitialAdManager", "InterstitialAd onAdDismissedFullScreenContent")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
            // Called when fullscreen content failed to show.
            interstitialAd = null
            // A null error clears the ad but reports nothing.
            adError?.let {
                callback?.onPlacementReward(it.message, it.code)
                GpAdContext.analytics?.logError(placementId, it.code, it.message)
            }

            GpAdLogger.info("GPInterstitialAdManager", "InterstitialAd onAdFailedToShowFullScreenContent adError:$adError")
        }

        /**
         * Clearing the ad on show makes isAdLoaded false while the ad is still on screen, so the
         * same ad cannot be shown twice.
         */
        override fun onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            interstitialAd = null
            callback?.onPlacementShown(placementId)

            GpAdContext.analytics?.logLoad(placementId)
            GpAdLogger.info("GPInterstitialAdManager", "InterstitialAd onAdShowedFullScreenContent")
        }
    }
}
