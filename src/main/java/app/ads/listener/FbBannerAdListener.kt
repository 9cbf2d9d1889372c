/*
 * Facebook banner ad listener that logs each callback and forwards the ad's placement id to
 * GpAdContext's analytics. The id is null when the ad is null. Loads go to logShow, clicks to
 * logClose and impressions to logLoad.
 */
package app.ads.listener

import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener

open class FbBannerAdListener : AdListener {

    override fun onLoggingImpression(ad: Ad?) {
        GpAdLogger.log(TAG, "onLoggingImpression adId:${ad?.placementId}")
        GpAdContext.analytics?.logLoad(ad?.placementId)
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        GpAdLogger.log(
                TAG,
                "onError adId:${ad?.placementId}" + "---errorMsg--" + adError?.errorMessage
        )
        // With a null adError the error is only logged; otherwise its code and message are sent to
        // both logReward and logError.
        if (null != adError?.errorCode) {
            val errorCode = adError.errorCode
            GpAdContext.analytics?.logReward(ad?.placementId, errorCode, adError.errorMessage)
            GpAdContext.analytics?.logError(ad?.placementId, errorCode, adError.errorMessage)
        }
    }

    override fun onAdClicked(ad: Ad?) {
        GpAdLogger.log(TAG, "onAdClicked adId:${ad?.placementId}")
        GpAdContext.analytics?.logClose(ad?.placementId)
    }

    override fun onAdLoaded(ad: Ad?) {
        GpAdLogger.log(TAG, "onAdLoaded adId:${ad?.placementId}")
        GpAdContext.analytics?.logShow(ad?.placementId)
    }

    companion object {
        private const val TAG: String = "FbBannerAdListener"
    }

}
