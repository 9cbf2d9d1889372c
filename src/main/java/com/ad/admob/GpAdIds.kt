/*
 * Holds the ad unit ID for each ad placement in one object that Gson fills from JSON, matching
 * each field by its SerializedName key. Every placement is a plain string, and all but
 * materialEditBottomAdId are nullable, so callers check a placement before using it.
 */
package com.ad.admob

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class. The explicit SerializedName keys
 * tie each JSON name to its field no matter what the Kotlin property is called.
 */
@Keep
data class GpAdIds(
    @SerializedName("materialInterstitialAdIdV2")
    var materialInterstitialAdIdV2: String?,
    @SerializedName("materialRewardedAdIdV2")
    var materialRewardedAdIdV2: String?,
    @SerializedName("materialInterstitialAdId")
    var materialInterstitialAdId: String?,//m段间插页广告
    @SerializedName("materialRewardedAdId")
    var materialRewardedAdId: String?,//m段间激励广告
    @SerializedName("mediaPickerAdId")
    var mediaPickerAdId: String?, //媒体选择
    @SerializedName("musicSelectAdId")
    var musicSelectAdId: String?,
    @SerializedName("searchBannerAdId")
    var searchBannerAdId: String?,
    @SerializedName("materialEditDownloadAdId")
    var materialEditDownloadAdId: String?,
    @SerializedName("materialEditCompositeAdId")
    var materialEditCompositeAdId: String?,//m编辑 保存
    @SerializedName("materialEditBottomAdId")
    var materialEditBottomAdId: String,
    @SerializedName("videoPreviewDownloadAdId")
    var videoPreviewDownloadAdId: String?,
    @SerializedName("appExitDialogAdId")
    var appExitDialogAdId: String?,//退出APP提示弹窗广告

    @SerializedName("homeMaterialFlowAdId")
    var homeMaterialFlowAdId: String?,//m流
    @SerializedName("materialCategoryFlowAdId")
    var materialCategoryFlowAdId: String?,//m分类详情
    @SerializedName("videoFlowAdId")
    var videoFlowAdId: String?,//v流
    @SerializedName("splashAdId")
    var splashAdId: String?, //开屏

    @SerializedName("inputLockMoreAdId")
    var inputLockMoreAdId: String?, //input_lock 更多
    @SerializedName("pushInterstitialAdId")
    var pushInterstitialAdId: String?, //push插页广告
    @SerializedName("appOpenAdId")
    var appOpenAdId: String?, //app开屏广告
) {
    // Each key constant is reachable without an instance, and being const, its value is inlined
    // wherever it is used.
    companion object {
        const val GpAdIdsKey = "gpAdmobIds"
        const val FbAdIdsKey = "fbAdmobIds"
    }
}
