/*
 * Base AdMob listener bound to one slot id. Each callback logs through GpAdLogger, and clicks,
 * impressions, loads and failures also report the slot to GpAdContext's analytics. Subclasses,
 * such as the one in loadAd2, call super to keep this reporting.
 */
package app.ads.listener

import app.ads.core.GpAdContext
import app.ads.core.GpAdLogger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

open class AdMobListener(val adId: String) : AdListener() {

    override fun onAdClicked() {
        GpAdLogger.log(TAG, "onAdClicked adId:${adId}")
        GpAdContext.analytics?.logClose(adId)
    }

    override fun onAdClosed() {
        GpAdLogger.log(TAG, "onAdClosed adId:${adId}")
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        GpAdLogger.log(TAG, "onAdFailedToLoad error:${loadAdError}, adId:${adId}")
        val errorCode = loadAdError.code
        // A failed load is reported twice, once through logReward and once through logError, each
        // time with the SDK error code and message.
        GpAdContext.analytics?.logReward(adId, errorCode,  loadAdError.message)
        GpAdContext.analytics?.logError(adId, errorCode,  loadAdError.message)
    }

    override fun onAdImpression() {
        GpAdLogger.log(TAG, "onAdImpression adId:${adId}")
        GpAdContext.analytics?.logLoad(adId)
    }

    override fun onAdLoaded() {
        GpAdLogger.log(TAG, "onAdLoaded adId:${adId}")
        GpAdContext.analytics?.logShow(adId)
    }

    override fun onAdOpened() {
        GpAdLogger.log(TAG, "onAdOpened adId:$adId")
    }

    companion object {
        private const val TAG: String = "AdListener"
    }

}
