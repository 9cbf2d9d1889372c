/*
 * Keeps one Facebook ads SDK interstitial in a singleton, loading it, showing it and forwarding
 * its events to one PlacementListener and to GpAdContext.analytics. loadAd stores the listener,
 * destroys any earlier ad, builds a fresh ad with a new anonymous listener and starts the load,
 * while show displays only when isAdLoaded holds. The ad, its listener and the callback are shared
 * state that each loadAd call replaces and release clears, so loadAd must run before show for
 * events to reach a listener.
 */
package ads.manager

import android.app.Activity
import android.content.Context
import ad.placement.PlacementListener
import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

object FbInterstitialAdManager {
    private var callback: PlacementListener? = null
    private var interstitialAd: InterstitialAd? = null
    private var adListener: InterstitialAdListener? = null
    fun isAdLoaded(): Boolean {
        // Requires the SDK to report the ad both loaded and not invalidated, so an expired ad
        // counts as not loaded and show refuses it.
        return interstitialAd != null && interstitialAd?.isAdLoaded == true && interstitialAd?.isAdInvalidated == false
    }

    /**
     * 预加载广告
     */
    fun loadAd(context: Context?, placementId: String?, callback: PlacementListener?) {
        // A null context or placement id returns before anything changes, leaving the previous
        // callback and ad in place.
        if (context == null || placementId == null) return
        this.callback = callback
        // The previous ad is destroyed before it is replaced, so at most one ad instance is held.
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(context, placementId)
        adListener = object : InterstitialAdListener{
            override fun onInterstitialDisplayed(ad: Ad?) {
                GpAdLogger.info("FbSplashAdManager", "Interstitial ad:$ad displayed.")
                FbInterstitialAdManager.callback?.onPlacementShown(ad?.placementId)
                GpAdContext.analytics?.logLoad(ad?.placementId)
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                GpAdLogger.info("FbSplashAdManager", "Interstitial ad:$ad dismissed.")
                FbInterstitialAdManager.callback?.onPlacementClosed(ad?.placementId)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                GpAdLogger.info("FbSplashAdManager", "Interstitial ad:$ad failed to load: ${adError?.errorMessage}")
                // Here this is the anonymous listener, so the ad is cleared only while this
                // listener still belongs to the current load; an error from an older, replaced ad
                // leaves the newer ad alone.
                if (this === adListener) interstitialAd = null
                // Errors reach the callback as onPlacementReward and analytics as both logReward
                // and logError; a null error reports nothing.
                adError?.let {
                    FbInterstitialAdManager.callback?.onPlacementReward(adError.errorMessage, adError.errorCode)

                    GpAdContext.analytics?.logReward(ad?.placementId, adError.errorCode, adError.errorMessage)

                    GpAdContext.analytics?.logError(ad?.placementId, adError.errorCode, adError.errorMessage)
                }

            }

            override fun onAdLoaded(ad: Ad?) {
                GpAdLogger.info("FbSplashAdManager", "Interstitial ad:$ad is loaded and ready to be displayed!")
                GpAdContext.analytics?.logShow(ad?.placementId)
            }

            override fun onAdClicked(ad: Ad?) {
                GpAdLogger.info("FbSplashAdManager", "Interstitial ad:$ad clicked!")
                GpAdContext.analytics?.logClose(ad?.placementId)
            }

            override fun onLoggingImpression(ad: Ad?) {
                GpAdLogger.info("FbSplashAdManager", "Interstitial ad:$ad  impression logged!")
            }
        }
        // adListener must be assigned before this line, because its current value is passed into
        // the load config.
        interstitialAd?.loadAd(interstitialAd?.buildLoadAdConfig()?.withAdListener(adListener)?.build())
    }

    /**
     * 销毁预加载广告
     */
    fun release() {
        // Destroys the ad and drops the listener and callback, so later events reach no
        // PlacementListener.
        interstitialAd?.destroy()
        adListener = null
        callback = null
    }

    fun show(activity: Activity?, placementId: String?) {
        // When no valid ad is held, nothing is shown and the failure is reported through
        // onPlacementReward with the fixed code 10086.
        if (!isAdLoaded()) {
            GpAdLogger.info("FbSplashAdManager", "Interstitial ad show fail")
            callback?.let {
                it.onPlacementReward("Interstitial ad show fail", 10086)
            }
            return
        }
        interstitialAd?.show()
    }
}
