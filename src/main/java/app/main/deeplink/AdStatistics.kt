/*
 * Turns ad lifecycle callbacks into analytics events sent through the Firebase reporter. The
 * constructor builds adIdNames once from the configured AdMob unit ids. Each callback then fills
 * the shared eventParams map with a result flag (key1), the placement name (key2), the stored ad
 * platform (key3), the raw ad id (key4) and, for failures, the code and message (key5, key6). It
 * then calls reportAdEvent, which sends the map and clears it, so each callback has to finish its
 * report before the next one starts filling the map.
 */
package app.main.deeplink

import ad.analytics.AnalyticsTracker
import android.text.TextUtils
import analytics.FirebaseTracker
import app.ad.GpAdIdConfig
import com.ai.fly.R
import app.common.util.PrefsUtil
import app.stats.StatsReporter
import app.log.Logger

class AdStatistics : AnalyticsTracker {
    /**
     * Maps an ad unit id to the placement name sent as key2; it is filled only in init, so ids
     * that appear in the config after construction are never added.
     */
    val adIdNames = HashMap<String, String>()
    /**
     * Parameters for the event being built; reportAdEvent empties it after every send, so a key
     * not written by the current callback (such as key1 for clicks) is absent rather than left
     * over.
     */
    val eventParams = HashMap<String, String?>()
    init {
        // Null ids are skipped, and a null config leaves the map empty, in which case no event
        // carries key2.
        GpAdIdConfig.getAdmobIds()?.appOpenAdId?.let {
            adIdNames[it] = "AdAppOpen"
        }
        GpAdIdConfig.getAdmobIds()?.splashAdId?.let {
            adIdNames[it] = "AdSplash"
        }
        GpAdIdConfig.getAdmobIds()?.homeMaterialFlowAdId?.let {
            adIdNames[it] = "AdHomeMaterialFlow"
        }
        GpAdIdConfig.getAdmobIds()?.materialCategoryFlowAdId?.let {
            adIdNames[it] = "AdMaterialCategoryFlow"
        }
        GpAdIdConfig.getAdmobIds()?.videoFlowAdId?.let {
            adIdNames[it] = "AdVideoFlow"
        }
        GpAdIdConfig.getAdmobIds()?.videoPreviewDownloadAdId?.let {
            adIdNames[it] = "AdVideoPreviewDownload"
        }
        GpAdIdConfig.getAdmobIds()?.materialEditDownloadAdId?.let {
            adIdNames[it] = "AdMaterialEditDownload"
        }
        GpAdIdConfig.getAdmobIds()?.materialEditCompositeAdId?.let {
            adIdNames[it] = "AdMaterialEditComposite"
        }
        GpAdIdConfig.getAdmobIds()?.materialEditBottomAdId?.let {
            adIdNames[it] = "AdMaterialEditBottom"
        }
        GpAdIdConfig.getAdmobIds()?.searchBannerAdId?.let {
            adIdNames[it] = "AdSearchBanner"
        }
        GpAdIdConfig.getAdmobIds()?.musicSelectAdId?.let {
            adIdNames[it] = "AdMusicSelect"
        }
        GpAdIdConfig.getAdmobIds()?.mediaPickerAdId?.let {
            adIdNames[it] = "AdMediaPicker"
        }
        GpAdIdConfig.getAdmobIds()?.pushInterstitialAdId?.let {
            adIdNames[it] = "AdPush"
        }
        GpAdIdConfig.getAdmobIds()?.materialInterstitialAdId?.let {
            adIdNames[it] = "AdMaterialInterstitial"
        }
        // The V2 unit reuses the V1 name, so both ids report the same placement; if two fields
        // hold the same id, the later put wins.
        GpAdIdConfig.getAdmobIds()?.materialInterstitialAdIdV2?.let {
            adIdNames[it] = "AdMaterialInterstitial"
        }
        GpAdIdConfig.getAdmobIds()?.materialRewardedAdId?.let {
            adIdNames[it] = "AdMaterialRewarded"
        }
        GpAdIdConfig.getAdmobIds()?.materialRewardedAdIdV2?.let {
            adIdNames[it] = "AdMaterialRewarded"
        }
        GpAdIdConfig.getAdmobIds()?.inputLockMoreAdId?.let {
            adIdNames[it] = "AdInputLockMore"
        }
        GpAdIdConfig.getAdmobIds()?.appExitDialogAdId?.let {
            adIdNames[it] = "AdExitDialog"
        }

    }

    /**
     * Reports a successful show as event AdShow with key1 "1"; TextUtils.isEmpty drops null or
     * empty ids before any parameter is written.
     */
    override fun logLoad(adId: String?) {
        //广告show成功
        if (TextUtils.isEmpty(adId)) {
            return
        }
        eventParams["key1"] = "1"
        // Unknown ids are still reported, just without key2.
        if (adIdNames.containsKey(adId)) {
            eventParams["key2"] = adIdNames[adId]
        }
        eventParams["key3"] = PrefsUtil.getString(R.string.pre_key_ad_platform)
        eventParams["key4"] = adId
        reportAdEvent("AdShow")
        Logger.info("AdStatisticsEvent", "adShowSuccess---$adId")
    }

    /**
     * Reports a successful load as event AdRequestResult with key1 "1"; logReward sends the same
     * event name with key1 "2".
     */
    override fun logShow(adId: String?) {
        //广告load成功
        if (TextUtils.isEmpty(adId)) {
            return
        }
        eventParams["key1"] = "1"
        if (adIdNames.containsKey(adId)) {
            eventParams["key2"] = adIdNames[adId]
        }
        eventParams["key3"] = PrefsUtil.getString(R.string.pre_key_ad_platform)
        eventParams["key4"] = adId
        reportAdEvent("AdRequestResult")
        Logger.info("AdStatisticsEvent", "adLoadSuccess---$adId")
    }

    /**
     * Reports the start of a load as event AdRequest, with no key1.
     */
    override fun logClick(adId: String?) {
        //广告开始加载
        if (TextUtils.isEmpty(adId)) {
            return
        }

        if (adIdNames.containsKey(adId)) {
            eventParams["key2"] = adIdNames[adId]
        }
        eventParams["key3"] = PrefsUtil.getString(R.string.pre_key_ad_platform)
        eventParams["key4"] = adId
        reportAdEvent("AdRequest")
        Logger.info("AdStatisticsEvent", "adLoadStart---$adId")
    }

    /**
     * Reports a failed load as AdRequestResult with key1 "2"; e.g. code 3 and message "No fill"
     * become key5 "3" and key6 "No fill".
     */
    override fun logReward(adId: String?, code: Int, message: String?) {
        //广告load失败
        if (TextUtils.isEmpty(adId)) {
            return
        }
        eventParams["key1"] = "2"
        if (adIdNames.containsKey(adId)) {
            eventParams["key2"] = adIdNames[adId]
        }
        eventParams["key3"] = PrefsUtil.getString(R.string.pre_key_ad_platform)
        eventParams["key4"] = adId
        eventParams["key5"] = code.toString()
        eventParams["key6"] = message
        reportAdEvent("AdRequestResult")
        Logger.info("AdStatisticsEvent", "adLoadFailed---$adId")
    }

    /**
     * Reports a click as event AdClick, without key1.
     */
    override fun logClose(adId: String?) {
        //广告点击
        if (TextUtils.isEmpty(adId)) {
            return
        }
        if (adIdNames.containsKey(adId)) {
            eventParams["key2"] = adIdNames[adId]
        }
        eventParams["key3"] = PrefsUtil.getString(R.string.pre_key_ad_platform)
        eventParams["key4"] = adId
        reportAdEvent("AdClick")
        Logger.info("AdStatisticsEvent", "adClick---$adId")
    }

    /**
     * Reports a failed show as AdShow with key1 "2", plus the error code and message.
     */
    override fun logError(adId: String?, code: Int, message: String?) {
        //广告show失败
        if (TextUtils.isEmpty(adId)) {
            return
        }
        eventParams["key1"] = "2"
        if (adIdNames.containsKey(adId)) {
            eventParams["key2"] = adIdNames[adId]
        }
        eventParams["key3"] = PrefsUtil.getString(R.string.pre_key_ad_platform)
        eventParams["key4"] = adId
        eventParams["key5"] = code.toString()
        eventParams["key6"] = message
        reportAdEvent("AdShow")
        Logger.info("AdStatisticsEvent", "adShowFailed---$adId")
    }

    /**
     * If no FirebaseTracker reporter is registered, the send is skipped but the clear still runs,
     * so those parameters are discarded.
     */
    fun reportAdEvent(eventName: String) {
        Logger.info("AdStatisticsEvent","firebaseReport---"+eventParams.size+"-----"+adIdNames.size)
        StatsReporter.getInstance().getReporter(FirebaseTracker::class.java)?.report(eventName, "AdStatisticsEvent", eventParams)
        eventParams.clear()
    }
}
