/*
 * Supplies the set of ad unit IDs the app uses, preferring remote config and falling back to
 * built-in defaults. The object's init block picks a hardcoded JSON set by package flavor from
 * AppService and parses it into defaultAdIds. loadDefaultAdIds replaces that set with a second
 * JSON set, but only for the MvBit package. getAdmobIds reads the stored ad platform preference,
 * asks RemoteConfigCenter for the matching object and returns defaultAdIds when that is null.
 * defaultAdIds is shared state, so whichever set was parsed last is the fallback for every later
 * call.
 */
package app.ad

import android.text.TextUtils
import app.gson.GsonUtil
import com.ad.admob.GpAdIds
import com.ad.admob.R
import com.bi.basesdk.AppService
import app.common.util.PrefsUtil
import app.log.Logger
import app.remoteconfig.RemoteConfigCenter
import tv.athena.core.axis.Axis

object GpAdIdConfig {
    /**
     * Null until a flavor branch matches and parsing succeeds; getAdmobIds then returns null
     * whenever remote config is also missing.
     */
    var defaultAdIds: GpAdIds? = null

    /**
     * Runs once, on first access to the object, before any of its methods execute.
     */
    init {
        var adJsonData: String? = null
        //获取渠道号，去应用对应渠道的广告id
        try {
            // A missing AppService makes each check false, so no branch runs and adJsonData stays
            // null.
            if (Axis.getService(AppService::class.java)?.isVFlyPkg() == true) {
                adJsonData =   "{\"materialInterstitialAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialRewardedAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialRewardedAdIdV2\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialInterstitialAdIdV2\":\"YOUR_ADMOB_AD_UNIT_ID\",\"mediaPickerAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"musicSelectAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"searchBannerAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditDownloadAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditCompositeAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditBottomAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"videoPreviewDownloadAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"appExitDialogAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"homeMaterialFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialCategoryFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"videoFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"splashAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"inputLockMoreAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"appOpenAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"pushInterstitialAdId\":\"YOUR_ADMOB_AD_UNIT_ID\"}"

            } else if (Axis.getService(AppService::class.java)?.isNoizzPkg() == true) {
                adJsonData = "{\"materialInterstitialAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialRewardedAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialRewardedAdIdV2\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialInterstitialAdIdV2\":\"YOUR_ADMOB_AD_UNIT_ID\",\"mediaPickerAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"musicSelectAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"searchBannerAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditDownloadAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditCompositeAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditBottomAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"videoPreviewDownloadAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"appExitDialogAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"homeMaterialFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialCategoryFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"splashAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"pushInterstitialAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"inputLockMoreAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"appOpenAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"videoFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\"}"
            } else if (Axis.getService(AppService::class.java)?.isVFlyPkg() == true) {
                adJsonData = "{\"materialInterstitialAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialRewardedAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"mediaPickerAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"musicSelectAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"searchBannerAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditDownloadAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditCompositeAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditBottomAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"videoPreviewDownloadAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"appExitDialogAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"homeMaterialFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialCategoryFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"appOpenAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"videoFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\"}"

            } else if (Axis.getService(AppService::class.java)?.isMvBitPkg() == true) {
                adJsonData =  "{\"materialInterstitialAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialRewardedAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialRewardedAdIdV2\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialInterstitialAdIdV2\":\"YOUR_ADMOB_AD_UNIT_ID\",\"mediaPickerAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"musicSelectAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"searchBannerAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditDownloadAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditCompositeAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialEditBottomAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"videoPreviewDownloadAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"appExitDialogAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"homeMaterialFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"materialCategoryFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"splashAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"pushInterstitialAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"inputLockMoreAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"appOpenAdId\":\"YOUR_ADMOB_AD_UNIT_ID\",\"videoFlowAdId\":\"YOUR_ADMOB_AD_UNIT_ID\"}"
            }

            // TextUtils.isEmpty is true for null, so an unmatched flavor leaves defaultAdIds
            // untouched.
            if (!TextUtils.isEmpty(adJsonData)) {
                try {
                    // A parse failure is caught here and leaves defaultAdIds as it was instead of
                    // aborting the initializer.
                    defaultAdIds = adJsonData?.let { GsonUtil.fromJson(it, GpAdIds::class.java) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // The outer catch covers failures thrown by the service lookups themselves.
            e.printStackTrace()
        }
    }

    /**
     * 加载FB平台的默认广告id
     */
    fun loadDefaultAdIds() {
        // Unlike init, only the MvBit package sets adJsonData here; for any other flavor the
        // method returns with defaultAdIds unchanged.
        var adJsonData: String? = null
        //获取渠道号，去应用对应渠道的广告id

        try {
            if (Axis.getService(AppService::class.java)?.isMvBitPkg() == true) {
                adJsonData =  "{\"materialInterstitialAdId\":\"YOUR_FB_PLACEMENT_ID\",\"materialInterstitialAdIdV2\":\"YOUR_FB_PLACEMENT_ID\",\"materialRewardedAdIdV2\":\"YOUR_FB_PLACEMENT_ID\",\"mediaPickerAdId\":\"YOUR_FB_PLACEMENT_ID\",\"musicSelectAdId\":\"YOUR_FB_PLACEMENT_ID\",\"searchBannerAdId\":\"YOUR_FB_PLACEMENT_ID\",\"materialEditDownloadAdId\":\"YOUR_FB_PLACEMENT_ID\",\"materialEditCompositeAdId\":\"YOUR_FB_PLACEMENT_ID\",\"materialEditBottomAdId\":\"YOUR_FB_PLACEMENT_ID\",\"videoPreviewDownloadAdId\":\"YOUR_FB_PLACEMENT_ID\",\"appExitDialogAdId\":\"YOUR_FB_PLACEMENT_ID\",\"homeMaterialFlowAdId\":\"YOUR_FB_PLACEMENT_ID\",\"materialCategoryFlowAdId\":\"YOUR_FB_PLACEMENT_ID\",\"videoFlowAdId\":\"YOUR_FB_PLACEMENT_ID\",\"inputLockMoreAdId\":\"YOUR_FB_PLACEMENT_ID\",\"splashAdId\":\"YOUR_FB_PLACEMENT_ID\",\"pushInterstitialAdId\":\"YOUR_FB_PLACEMENT_ID\"}"
            }

            if (!TextUtils.isEmpty(adJsonData)) {
                try {
                    // Overwrites the init-time set, so after this call a later GP lookup also
                    // falls back to these IDs.
                    defaultAdIds = adJsonData?.let { GsonUtil.fromJson(it, GpAdIds::class.java) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the remote ID set for the preferred platform, otherwise the current defaults, which
     * may be null.
     */
    fun getAdmobIds(): GpAdIds? {
        val adPlatform: String? = PrefsUtil.getString(R.string.pre_key_ad_platform)
        var admobAdIds: GpAdIds? = null
        // A missing or empty preference counts as GP. The match is exact and case-sensitive, so a
        // stored "fb" takes the GP branch and reads gpAdmobIds.
        if ((if (TextUtils.isEmpty(adPlatform)) "GP" else adPlatform).equals("FB")) {
            // Refreshes the defaults before the remote read, so on MvBit builds the fallback below
            // holds the FB set.
            loadDefaultAdIds()
            admobAdIds = RemoteConfigCenter.getObject("fbAdmobIds", GpAdIds::class.java)
        } else {
            admobAdIds = RemoteConfigCenter.getObject("gpAdmobIds", GpAdIds::class.java)
        }
        Logger.info("GpAdIdConfig", "getAdmobIds from AppConfig")
        //如果没有拿到远程广告ID
        if (null == admobAdIds) {
            // The fallback happens only when remote config returned null; a remote object with
            // empty fields is returned as is.
            Logger.info("GpAdIdConfig", "getAdmobIds from defaultGpAdIds")
            admobAdIds = defaultAdIds
        }
        return admobAdIds
    }
}
