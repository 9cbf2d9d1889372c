/*
 * Entry point of the ad module, registered as the GpAdService implementation. init sets up either
 * the Audience Network SDK or Google Mobile Ads, depending on whether the config's unitId is "FB",
 * and then stores the config in GpAdContext. The other methods build loaders and adapters,
 * choosing the Fb or Gp/Mobile variant from GpAdContext.unitId. Splash, reward, interstitial and
 * app-open services are created once per instance and then reused, while banner and native
 * adapters are new on each call.
 */
package app.ads.core

import ad.banner.BannerAd
import ad.core.AdLoader2
import ad.event.AdConfig
import ad.placement.InterstitialLoader
import ad.reward.RewardedLoader
import android.app.Application
import app.ads.view.FbBannerAdAdapter
import app.ads.view.FbDialogNativeAdAdapter
import app.ads.view.FbFlowNativeAdAdapter
import app.ads.view.FbNativeBannerAdAdapter
import app.ads.view.FbVideoFlowNativeAdAdapter
import app.ads.view.GpBannerAdAdapter
import app.ads.view.GpDialogNativeAdAdapter
import app.ads.view.GpFlowNativeAdAdapter
import app.ads.view.GpNativeBannerAdAdapter
import app.ads.view.GpVideoFlowNativeAdAdapter
import ads.manager.AdsCacheManager
import ads.manager.NativeAdCache
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.dralavo.ad.GpAdService
import com.dralavo.overseaads.util.AppOpenManager
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = GpAdService::class)
class GpAdServiceImpl : GpAdService {
    /**
     * Cached on first request and never replaced, so the variant chosen then stays for the life of
     * this instance.
     */
    private var splashService: InterstitialLoader? = null
    private var rewardService: RewardedLoader? = null
    private var interstitialService: InterstitialLoader? = null
    private var appOpenService: AdLoader2? = null

    companion object {
        private const val TAG = "GpAdServiceImp"
    }

    private fun createAppOpenAdService(): AdLoader2 {
        return AppOpenAdServiceImpl()
    }

    /**
     * Returns the same AppOpenAdServiceImpl on every call after the first; it does not depend on
     * unitId.
     */
    override fun appOpenAdService(): AdLoader2? {
        if (appOpenService != null) {
            return appOpenService!!
        }
        appOpenService = createAppOpenAdService()
        return appOpenService
    }

    private fun createInterstitialAdService(): InterstitialLoader {
        // Before init stores a config, unitId falls back to "GP", so services requested that early
        // get the Mobile variant and keep it.
        return if (GpAdContext.unitId == "FB") FbInterstitialAdService() else MobileInterstitialAdService()
    }

    private fun createRewardAdService(): RewardedLoader {
        return if (GpAdContext.unitId == "FB") FbRewardAdService() else MobileRewardAdService()
    }

    /**
     * Unlike the cached services, each call returns a fresh adapter, again picked by unitId.
     */
    override fun createBannerAdLoader(): BannerAd {
        return if (GpAdContext.unitId == "FB") FbBannerAdAdapter() else GpBannerAdAdapter()
    }

    override fun createDialogNativeUnifiedAdLoader(): BannerAd {
        return if (GpAdContext.unitId == "FB") FbDialogNativeAdAdapter() else GpDialogNativeAdAdapter()
    }

    override fun createFlowNativeUnifiedViewLoader(): BannerAd {
        return if (GpAdContext.unitId == "FB") FbFlowNativeAdAdapter() else GpFlowNativeAdAdapter()
    }

    override fun createNativeBannerUnifiedAdLoader(): BannerAd {
        return if (GpAdContext.unitId == "FB") FbNativeBannerAdAdapter() else GpNativeBannerAdAdapter()
    }

    override fun createVideoFlowNativeUnifiedAdLoader(): BannerAd {
        return if (GpAdContext.unitId == "FB") FbVideoFlowNativeAdAdapter() else GpVideoFlowNativeAdAdapter()
    }

    private fun createSplashAdService(): InterstitialLoader {
        return if (GpAdContext.unitId == "FB") FbSplashAdService() else MobileSplashAdService()
    }

    /**
     * A config without a context is ignored entirely: neither SDK is initialized and GpAdContext
     * keeps its previous config.
     */
    override fun init(config: AdConfig) {

        if (config.context == null) {
            return
        }
        // AppOpenManager is only initialized when the given context is an Application; any other
        // context skips app-open setup.
        if (config.context is Application) {
            AppOpenManager.instance.initialize(config.context as Application)
        }

        if (config.unitId == "FB") {

            // Init oversea ads FAN sdk
            val listener: AudienceNetworkAds.InitListener = object : AudienceNetworkAds.InitListener {
                override fun onInitialized(result: AudienceNetworkAds.InitResult?) {
                    GpAdLogger.trackImpression(TAG, "init ---isSuccess:-" + result?.isSuccess + "---msg--" + result?.message)
                }
            }

            // The init listener only reports the SDK's result through GpAdLogger; it does not gate
            // any later call.
            AudienceNetworkAds.buildInitSettings(config.context)
                    .withInitListener(listener)
                    .initialize()

            if (config.isDebug) {
                GpAdLogger.trackImpression(TAG, "FAN AdSettings.setTestMode:true")
                AdSettings.setTestMode(true)
            }
            GpAdLogger.trackImpression(TAG, "FAN AdSettings.setTestMode:false")
        } else {
            MobileAds.initialize(config.context!!)
        }

        // Stored last, so during the SDK setup above GpAdContext and GpAdLogger still use the
        // previous config, or defaults if none.
        GpAdContext.config = config
    }

    override fun interstitialAdService(): InterstitialLoader? {
        if (interstitialService != null) {
            return interstitialService!!
        }
        interstitialService = createInterstitialAdService()
        return interstitialService
    }

    override fun isGpNativeAdsAvailable(): Boolean {
        // Checks the cache belonging to the active network: NativeAdCache for "FB",
        // AdsCacheManager otherwise.
        return if (GpAdContext.unitId == "FB") NativeAdCache.hasAd("") else AdsCacheManager.hasAds("")
    }

    override fun preLoadGpNative(adId: String) {
        if (GpAdContext.unitId == "FB") NativeAdCache.preloadAd(adId) else AdsCacheManager.loadAd2(adId)
    }

    override fun rewardAdService(): RewardedLoader? {
        if (rewardService != null) {
            return rewardService!!
        }
        rewardService = createRewardAdService()
        return rewardService
    }

    override fun splashAdService(): InterstitialLoader? {
        if (splashService != null) {
            return splashService!!
        }
        splashService = createSplashAdService()
        return splashService
    }
}
