/*
 * Gates one interstitial ad per push notification through the shouldShowAd flag. updateShowAdFlag
 * must run first, because reloadAd, showAd and releaseAd each do nothing unless the flag is true.
 * reloadAd loads the ad with a PushAdListener, whose shown callback clears the flag. showAd
 * displays the ad only once it has loaded and the activity is not finishing.
 */
package app.ad

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.ai.fly.base.service.IndiaCheckService
import com.dralavo.ad.GpAdService
import app.log.Logger
import tv.athena.core.axis.Axis

/**
 * 推送消息广告预加载，并在进入
 */
object PushShowAdManager {

    /**
     * Shared with PushAdListener. It is false by default, so nothing loads or shows until a push
     * URL enables it.
     */
    var shouldShowAd = false

    private fun isInterstitialReady(): Boolean {
        return Axis.getService(GpAdService::class.java)?.interstitialAdService()?.isReady() ?: false
    }

    /**
     * 释放广告资源
     */
    fun releaseAd() {
        if (!shouldShowAd) {
            return
        }
        // Cleared before releasing, so later reload or show calls for this push do nothing.
        shouldShowAd = false
        GpAdIdConfig.getAdmobIds()?.pushInterstitialAdId?.let {
            Axis.getService(GpAdService::class.java)?.interstitialAdService()?.release()
            Logger.debug("PushShowAdManager", "release----ad---$it")
        }
    }

    /**
     * 重新加载广告
     */
    fun reloadAd(context: Context?) {
        if (shouldShowAd && context != null) {
            GpAdIdConfig.getAdmobIds()?.pushInterstitialAdId?.let {
                Axis.getService(GpAdService::class.java)?.interstitialAdService()
                        ?.load(context, it, PushAdListener())
            }
            Logger.debug("PushShowAdManager", "reloadAD---")
        }
    }

    /**
     * 展示广告
     */
    fun showAd(activity: Activity?) {
        if (shouldShowAd && activity != null && !activity.isFinishing) {
            GpAdIdConfig.getAdmobIds()?.pushInterstitialAdId?.let {
                if (isInterstitialReady()) {
                    Logger.debug("PushShowAdManager", "hadLoaded----ad---$it")
                    Axis.getService(GpAdService::class.java)?.interstitialAdService()
                            ?.show(activity, it)
                }
            }
        }
    }

    /**
     * 是否需要显示广告
     */
    fun updateShowAdFlag(actionUrl: String) {
        // When this service reports ad loading disabled, the URL is ignored and the flag is forced
        // off.
        val isForbiddenAd = Axis.getService(IndiaCheckService::class.java)?.admobAdLoadDisable()
                ?: false
        if (isForbiddenAd) {
            shouldShowAd = false
            return
        }
        // For example, a URL ending in ?isNeedShowAd=true gives true, while a missing parameter,
        // "false" or "0" gives false.
        shouldShowAd = Uri.parse(actionUrl)
                .getBooleanQueryParameter("isNeedShowAd", false)
        Logger.info("PushShowAdManager", "isShowAds:$shouldShowAd")
    }
}
