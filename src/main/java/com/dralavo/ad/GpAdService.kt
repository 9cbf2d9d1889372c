package com.dralavo.ad

import androidx.annotation.Keep
import ad.banner.BannerAd
import ad.core.AdLoader2
import ad.event.AdConfig
import ad.placement.InterstitialLoader
import ad.reward.RewardedLoader

@Keep
interface GpAdService {

    /**
     * 初始化
     */
    fun init(config: AdConfig)

    /**
     * 广告加载器
     * App Open Ad
     */
    fun appOpenAdService(): AdLoader2?

    /**
     * banner Ad
     * 图flow
     */
    fun createFlowNativeUnifiedViewLoader(): BannerAd

    /**
     * 代码位 loader
     */
    fun createDialogNativeUnifiedAdLoader(): BannerAd

    /**
     * 视频flow loader
     */
    fun createVideoFlowNativeUnifiedAdLoader(): BannerAd

    /**
     * banner Ad
     */
    fun createBannerAdLoader(): BannerAd

    /**
     * banner Ad
     * native Banner loader
     */
    fun createNativeBannerUnifiedAdLoader(): BannerAd

    /**
     * 激励广告加载器
     */
    fun rewardAdService(): RewardedLoader?

    /**
     * 插屏广告加载器
     */
    fun interstitialAdService(): InterstitialLoader?

    /**
     * 开屏广告加载器
     */
    fun splashAdService(): InterstitialLoader?

    /**
     * GP是否可以加载原生广告
     *return true:是
     */
    fun isGpNativeAdsAvailable(): Boolean

    /**
     * Takes the ad unit id to preload a native ad for.
     */
    fun preLoadGpNative(unitId : String)
}
