/*
 * Facebook native ad listener with the same reporting as the banner listener. Placement ids, null
 * for a null ad, go to analytics as logShow on load, logClose on click and logLoad on impression.
 */
package app.ads.listener

import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener

open class FbNativeAdListener : NativeAdListener {

    companion object {

        private const val TAG: String = "FbNativeAdListener"
    }

    override fun onAdLoaded(ad: Ad?) {
        GpAdLogger.log(TAG, "onAdLoaded adId:${ad?.placementId}")
        GpAdContext.analytics?.logShow(ad?.placementId)
    }

    override fun onAdClicked(ad: Ad?) {
        GpAdLogger.log(TAG, "onAdClicked adId:${ad?.placementId}")
        GpAdContext.analytics?.logClose(ad?.placementId)
    }

    override fun onLoggingImpression(ad: Ad?) {
        GpAdLogger.log(TAG, "onLoggingImpression adId:${ad?.placementId}")
        GpAdContext.analytics?.logLoad(ad?.placementId)
    }

    /**
     * Media download is only logged; nothing is sent to analytics.
     */
    override fun onMediaDownloaded(ad: Ad?) {
        GpAdLogger.log(TAG, "onMediaDownloaded adId:${ad?.placementId}")
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        GpAdLogger.log(TAG, "onError adId:${ad?.placementId}" + "---errorMsg--" + adError?.errorMessage)
        // Analytics is called only for a non-null adError, which sends its code and message to
        // both logReward and logError.
        if (null != adError?.errorCode) {
            val errorCode = (adError.errorCode)
            GpAdContext.analytics?.logReward(ad?.placementId, errorCode, adError.errorMessage)
            GpAdContext.analytics?.logError(ad?.placementId, errorCode, adError.errorMessage)
        }
    }
}
