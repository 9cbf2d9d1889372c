/*
 * Keeps one Facebook Audience Network interstitial at a time in a singleton. loadAd replaces any
 * previous ad and its listener, isAdReady gates showAd, and the nested listener passes SDK events
 * on to the latest PlacementListener and to GpAdContext.analytics. The ad, the callback and the
 * current listener are shared fields, so listeners from earlier loads also report to the newest
 * callback. Call loadAd before showAd; release clears the callback and destroys the ad.
 */
package ads.manager

import android.app.Activity
import android.content.Context
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import ad.placement.PlacementListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

object InterstitialAdManager {

    private var interstitialAd: InterstitialAd? = null

    private var callback: PlacementListener? = null


    /**
     * Marks which listener belongs to the latest load; onError compares itself against it by
     * reference, so a late error from a replaced ad cannot clear the current interstitialAd.
     */
    private var adListener: InterstitialAdListener? = null

    fun isAdReady(): Boolean {
        // A loaded ad can still be invalidated by the SDK afterwards, so both flags are checked;
        // with no ad, both comparisons fail and the result is false.
        return interstitialAd?.isAdLoaded == true && interstitialAd?.isAdInvalidated == false
    }

    fun loadAd(context: Context?, placementId: String?, placementListener: PlacementListener?) {
        context ?: return
        placementId ?: return
        callback = placementListener

        // The previous ad is destroyed before a new one is built, so at most one SDK instance is
        // held.
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(context, placementId)
        adListener = InterstitialListener(placementId)
        val loadAdConfig = interstitialAd?.buildLoadAdConfig()?.withAdListener(adListener)?.build()
        interstitialAd?.loadAd(loadAdConfig)
    }

    fun release() {
        callback = null
        interstitialAd?.destroy()
        adListener = null
    }

    fun showAd(activity: Activity?, placementId: String?) {
        if (!isAdReady()) {
            GpAdLogger.log("FbInterstitialAdManager", "Interstitial ad show fail")
            // A failed show goes through onPlacementReward, the same method onError uses, so
            // callers handle it like a load error.
            callback?.onPlacementReward("Interstitial ad show fail", 10086)
            return
        }

        interstitialAd?.show()
    }

    /**
     * Built once per load with the placement id it was created for; onError reports that id to
     * analytics instead of ad?.placementId.
     */
    class InterstitialListener(private val placementId: String) : InterstitialAdListener {
        override fun onAdClicked(ad: Ad?) {
            GpAdLogger.log("FbInterstitialAdManager", "Interstitial ad:$ad clicked!")
            GpAdContext.analytics?.logClose(ad?.placementId)
        }

        override fun onAdLoaded(ad: Ad?) {
            GpAdLogger.log("FbInterstitialAdManager", "Interstitial ad:$ad is loaded and ready to be displayed!")
            GpAdContext.analytics?.logShow(ad?.placementId)
        }

        override fun onError(ad: Ad?, error: AdError?) {
            GpAdLogger.log("FbInterstitialAdManager", "Interstitial ad:$ad failed to load: ${error?.errorMessage}")
            // Only the current load's failure clears the ad, which makes isAdReady return false
            // until the next loadAd.
            if (this === adListener) interstitialAd = null

            // A null error skips the callback and analytics, leaving only the log line.
            if (error != null) {
                val errorCode = error.errorCode
                callback?.onPlacementReward(error.errorMessage, errorCode)
                GpAdContext.analytics?.logReward(placementId, errorCode, error.errorMessage)
                GpAdContext.analytics?.logError(placementId, errorCode, error.errorMessage)
            }
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            GpAdLogger.log("FbInterstitialAdManager", "Interstitial ad:$ad dismissed.")   // The interstitial ad is closed
            callback?.onPlacementClosed(ad?.placementId)
        }

        override fun onInterstitialDisplayed(ad: Ad?) {
            GpAdLogger.log("FbInterstitialAdManager", "Interstitial ad:$ad displayed.") // The interstitial ad is displayed
            callback?.onPlacementShown(ad?.placementId)
            GpAdContext.analytics?.logLoad(ad?.placementId)
        }

        override fun onLoggingImpression(ad: Ad?) {
            GpAdLogger.log("FbInterstitialAdManager", "Interstitial ad:$ad  impression logged!")
        }

    }


}
