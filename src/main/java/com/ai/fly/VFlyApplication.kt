/*
 * Sets up the app process at startup: attachBaseContext prepares the WebView data directory,
 * runtime info and base configuration, and onCreate then splits by process. The main process
 * brings up ads, attribution, networking, analytics, billing, push, video cache and effect
 * resources in a fixed order, and other processes only start push. Most modules are fetched from
 * the Axis service registry with null-safe calls, so a missing service is skipped rather than
 * failing startup. Analytics, remote config and Google sign-in run on a worker thread, while the
 * rest runs on the main thread during onCreate.
 */
package com.ai.fly

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import app.ad.GpAdIdConfig
import app.attribution.AdjustInitializer
import app.base.ui.AppCacheSetup
import analytics.AppsFlyerTracker
import analytics.FirebaseTracker
import analytics.StatisticsReporter
import app.core.biz.common.analytics.StatsTracker
import app.ads.ActivityTracker
import app.ads.AdConfigImpl
import app.ads.AdManager
import app.server.api.EffectRepository
import app.server.api.ProResultNavigator
import app.server.api.VeServiceProvider
import app.pay.subs.joinStrings
import app.reserved.PushConfigProvider
import app.filecache.TrustAllHttpClient
import app.core.biz.util.log.configure
import app.core.biz.util.log.init
import app.video.player.stats.VideoStatisticsReporter
import app.lyric.constants.VideoEditor
import app.device.info.util.DeviceIdUtil
import app.extra.model.setup.ExtraInitializer
import app.common.billing.AcknowledgeSuccessCallback
import app.common.billing.BillingErrorCallback
import app.common.billing.BillingHelper
import app.common.billing.QueryPurchasesCallback
import app.download.DownloadApi
import app.log.Logger
import app.network.CommonParams
import app.network.NetworkHolder
import app.network.NetworkProvider
import app.remoteconfig.RemoteConfigCenter
import app.env.EnvConfig
import app.lib.signin.SignInManager
import app.lib.signin.model.ClientIdProvider
import app.lib.signin.model.SignInSettings
import app.lib.signin.model.build.SignInConfigBuilder
import app.lib.util.common.DebugUtil
import app.stats.StatsReporter
import app.common.util.thread.ThreadUtils
import app.venus.model.VenusTypes
import app.video.cache.api.VideoCache
import app.video.cache.listener.PlaybackListener
import app.share.manager.VideoPlayerManager
import app.tiktok.open.sdk.api.TikTokConfig
import app.tiktok.open.sdk.api.TikTokSdk
import app.web.callback.UserAgentHolder
import com.ai.fly.base.BaseApplication
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.GpAppOpenAdLoader
import com.ai.fly.login.LoginService
import com.ai.fly.utils.deeplink.NewUserArrangement
import com.ai.material.pro.ProVideoEditorAPI
import com.ai.wallpaper.WallpaperService
import com.android.billingclient.api.Purchase
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.google.firebase.FirebaseApp
import com.dralavo.ad.GpAdService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.venus.VenusResourceService
import com.melvirex.vfly.PushService
import com.yy.mobile.config.BasicConfig
import retrofit2.Retrofit
import app.util4.FileUtil2
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.concurrent.TimeUnit

class VFlyApplication : BaseApplication() {

    companion object {

        // AppsFlyer使用的key
        const val APPS_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"

        const val TITOK_CLIENT_KEY = "YOUR_TIKTOK_CLIENT_KEY"

        const val TAG = "VFlyApplication"

    }

    /**
     * Runs before onCreate in every process, so anything needed by all processes, including the
     * WebView directory, is set here.
     */
    override fun attachBaseContext(base: Context?) {

        super.attachBaseContext(base)
        Log.i(TAG, "attachBaseContext $base")

        // Must come before any WebView is created in this process, because Android refuses a data
        // directory suffix once WebView has started.
        setWebViewSuffix(base)
        // RuntimeContext is initialised before initRuntimeInfo, which reads the current process
        // name from it.
        RuntimeContext.init(this)

        initBasicConfig()

        initRuntimeInfo()

        AppCacheSetup.setup("mv")

    }

    /**
     * 禁用hiido模块的传输
     */
    private fun disableWellatoTransfer() {
        System.setProperty("filetransfer.wellato.disabled", "true")
    }

    /**
     * 通过Application的上下文参数context获取到当前进程的名字。
     *
     * @param context
     * @return 返回进程的名字
     */
    private fun getCurrentProcessName(context: Context): String? {
        val pid = Process.myPid()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        for (procInfo in activityManager.runningAppProcesses) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
        return null

    }

    /*
     * 返回给定的进程名所配套的WebView Data Directory相匹配的后缀。
     * 作用是把所有的“:”(冒号)替换成“.”
     * @param processName 传递进来的进程名字
     * @return 返回的是“:”被替换成“.”的进程名字
     */
    private fun processNameToSuffix(processName: String): String {
        return processName.replace(":", ".", true)
    }

    /**
     * 设置WebView的DataDirectorySuffix
     * @param context
     */
    private fun setWebViewSuffix(context: Context?) {

        if (context != null && !isMainProcess(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i(TAG, "setWebViewSuffix Android P")
            getCurrentProcessName(context)?.also {
                val processSuffix = processNameToSuffix(it)
                Log.i("webView", "setDataDirectorySuffix:$processSuffix")
                WebView.setDataDirectorySuffix(processSuffix)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The system property is set first, before any module that might read it is initialised.
        disableWellatoTransfer() //禁用Hiido
        configure(this)
        // Only the main process gets the full setup; other processes fall to the else branch and
        // start just the push SDK.
        if (isMainProcess(this)) {
            init(this)
            initProcessImportance(this)

            initAds()

            initModules()
            initHttpConfig()

            // The app and package names are given to CommonService before initNetworkConfig, whose
            // provider later reads UA, guid and country from the same service.
            Axis.getService(CommonService::class.java)?.setAppName("vmaster")
            Axis.getService(CommonService::class.java)?.setPkgName("com.ai.vmaster")

            initNetworkConfig()
            initBackgroundTasks()
            initServiceRegistry()
            initAppsFlyer(DeviceIdUtil.getDeviceId(this))

            ExtraInitializer.init(this)

            DownloadApi.init(this)
            // Downloads go through the client built by TrustAllHttpClient rather than a default
            // client.
            DownloadApi.configureClient(TrustAllHttpClient.createClient())
            Axis.getService(LoginService::class.java)?.initUserInfoFromCache()
            Axis.getService(WallpaperService::class.java)?.init(this)

            // Billing starts after LoginService is registered and user info is loaded from cache,
            // because the purchase callback writes subscriptions into LoginService.
            initSubscriptions()
            initPush()
            initVideoCache()
            initVenusResource()

            VideoEditor.registerFactory(VeServiceProvider::class.java)

            ProVideoEditorAPI.init(
                EffectRepository::class.java,
                ProResultNavigator::class.java,
            )

            Logger.log(TAG, "init main")
        } else {
            initPush()
            Logger.log(TAG, "init push")
        }
    }

    /*谷歌登录配置*/
    private fun initGoogleSignIn() {
        val signInManager = SignInManager.getInstance()
        val builder = SignInConfigBuilder.create()
        builder.setClientIdProvider(object : ClientIdProvider {
            override fun clientId(): String =
                resources.getString(R.string.google_client_id)
        })
        builder.setSettings(GoogleSignInConfig())
        signInManager.setSignInConfig(builder.build())
    }

    class GoogleSignInConfig : SignInSettings

    private fun initModules() {
        AdjustInitializer.init(this)
    }

    /**
     * Members get no app-open or splash ads, yet the ad service and ActivityTracker are still
     * initialised for everyone.
     */
    private fun initAds() {
        val isMember = Axis.getService(LoginService::class.java)?.isMember() == true
        // 刷启动无广告不触发广告加载
        if (!isMember) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(GpAppOpenAdLoader)
        }
        val adService = Axis.getService(GpAdService::class.java)
        adService?.init(AdConfigImpl(this))
        ActivityTracker.register(this)

        // The app-open ad is only preloaded when an app-open id is configured and the user is not
        // a member.
        GpAdIdConfig.getAdmobIds()?.appOpenAdId?.also {
            if (!isMember) {
                adService?.appOpenAdService()?.load(it)
            }
        }

        // The splash ad is only loaded when the launch was a foreground launch.
        if (this.getAppIsForeGroundLaunch() && !isMember) {
            AdManager.loadSplashAd(this)
        }
    }

    /**
     * Runs on a worker thread. Remote config is only set up when a FirebaseApp already exists;
     * with none, RemoteConfigCenter is not initialised here.
     */
    private fun initAnalytics() {
        val instance = FirebaseApp.getApps(this)
        if (instance.isNotEmpty()) {
            RemoteConfigCenter.init(object : EnvConfig {
                override fun getContext(): Context = this@VFlyApplication
                // With isDebug returning false this always yields 3600000 ms, which is one hour.
                override fun getBuildTime(): Long =
                    if (isDebug()) 0L else 3600000L

                override fun isDebug(): Boolean = false

            })
        }

        // On a foreground launch the ad manager is told initialisation is done, after remote
        // config has had the chance to start.
        if (this.getAppIsForeGroundLaunch()) {
            AdManager.finishInit()
        }
    }

    private fun initNetworkConfig() {
        NetworkHolder.init(this, NetworkConfigProvider())
    }

    /**
     * Builds request parameters on each call from the current login and CommonService state, so a
     * later login or country change shows up in new requests.
     */
    class NetworkConfigProvider : NetworkProvider {
        override fun getCommonParams(): CommonParams {
            val commonService = Axis.getService(CommonService::class.java)
            // Missing services fall back to uid 0 and empty strings, so CommonParams is always
            // built.
            val uid = Axis.getService(LoginService::class.java)?.getUid() ?: 0L
            val ua = commonService?.getUA() ?: ""
            val guid = commonService?.getGuid() ?: ""
            val countryCode = commonService?.getCountry() ?: ""
            return CommonParams(
                12,
                uid,
                ua,
                guid,
                countryCode
            )
        }

        override fun getRetrofit(): Retrofit {
            // Uses the non-null assertion, so this throws if CommonService is not registered.
            return Axis.getService(CommonService::class.java)!!
                .getRetrofit(ServerApiType.WUP).retrofit()
        }

    }


    /**
     * AppsFlyer is initialised before a customer user id is set, and tracking starts last so it
     * runs with that id.
     */
    private fun initAppsFlyer(customerUserId: String) {

        AppsFlyerLib.getInstance()
            .init(APPS_DEV_KEY, AppsFlyerListener(), applicationContext)
        // The device id is only applied when AppsFlyer has no stored AppUserId, so an id already
        // set is kept.
        if (TextUtils.isEmpty(AppsFlyerProperties.getInstance().getString("AppUserId"))) {
            Logger.log("appsFlyer##setCustomerUserId")
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId)
        }

        AppsFlyerLib.getInstance().startTracking(this)

    }

    /**
     * Logs every attribution callback; only conversion success has an effect beyond logging.
     */
    class AppsFlyerListener : AppsFlyerConversionListener {

        override fun onAttributionFailure(error: String?) {
            Logger.log("appsFlyer##onAttributionFailure $error")
        }

        override fun onConversionDataFail(error: String?) {
            Logger.log("appsFlyer##onConversionDataFail $error")
        }

        override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
            data?.forEach {
                Logger.log("appsFlyer##onAppOpenAttribution ${it.key}:${it.value}")
            }
        }

        override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
            data?.forEach {
                Logger.log("appsFlyer##onConversionDataSuccess ${it.key}:${it.value}")
            }
            // The conversion data is passed on even when it is null.
            NewUserArrangement.onAppsFlyerAttribution(data)
        }

    }

    /**
     * Directory paths are relative names; BasicConfig receives the application context first.
     */
    private fun initBasicConfig() {
        //  初始化YYBasicConfig
        BasicConfig.getInstance().setAppContext(this)
        BasicConfig.getInstance().setDebuggable(DebugUtil.isDebuggable())
        BasicConfig.getInstance().setLogDir("logs")
        BasicConfig.getInstance().setConfigDir("bi/config")
        BasicConfig.getInstance().setRootDir("bi")
        BasicConfig.getInstance().setUpdateDir("bi/YYUpdate")
    }


    /**
     * Queries only subscription purchases ("subs"), with PurchaseListener handling the result.
     */
    private fun initSubscriptions() {
        BillingHelper.getInstance().initialize(this)
        BillingHelper.getInstance()
            .queryPurchases("subs", PurchaseListener, null)
    }

    object PurchaseListener : QueryPurchasesCallback {

        /**
         * A null or empty result returns early, so LoginService is not updated at all in that
         * case.
         */
        override fun onQueryPurchases(purchases: List<Purchase>?) {
            purchases ?: return
            if (purchases.isEmpty()) return
            for (purchase in purchases) {
                // Each unacknowledged purchase is acknowledged by its token; the loop does not
                // wait for the outcome, which is only reported to stats.
                if (!purchase.isAcknowledged) {
                    BillingHelper.getInstance().acknowledgePurchase(
                        purchase.purchaseToken,
                        AcknowledgeCallback,
                        AcknowledgeErrorCallback(purchase)
                    )
                }
            }
            // The full list, including purchases still being acknowledged, is stored in
            // LoginService.
            Axis.getService(LoginService::class.java)?.setSubsPurchase(purchases)
        }

        object AcknowledgeCallback : AcknowledgeSuccessCallback {
            override fun onAcknowledged(purchaseToken: String) {
                StatsReporter.getInstance().report("BillingSetupAcknowledge", "Success")
            }
        }

        /**
         * Keeps the purchase so a failure report can include its skus, for example
         * "Failed(6),<skus>".
         */
        class AcknowledgeErrorCallback(private val purchase: Purchase) :
            BillingErrorCallback {
            override fun onError(errorCode: Int, msg: String) {
                StatsReporter.getInstance()
                    .report(
                        "BillingSetupAcknowledge",
                        "Failed($errorCode),${joinStrings(purchase.skus)}"
                    )
            }
        }
    }

    /**
     * Connect, write and call timeouts are each 10000 ms (10 seconds); if IHttpService is absent,
     * nothing is configured.
     */
    private fun initHttpConfig() {
        Axis.getService(IHttpService::class.java)?.config()
            ?.connectTimeout(10000, TimeUnit.MILLISECONDS)
            ?.writeTimeout(10000, TimeUnit.MILLISECONDS)
            ?.callTimeout(10000,TimeUnit.MILLISECONDS)
            ?.apply()
    }

    private fun initBackgroundTasks() {
        // Analytics, sign-in and the user agent suffix are set off the main thread, so they may
        // finish after onCreate returns.
        ThreadUtils.execute(object : Runnable {
            override fun run() {
                initAnalytics()
                initGoogleSignIn()
                UserAgentHolder.setUserAgentSuffix("appClient/vfly")
            }
        })

        //初始化TikTok
        TikTokSdk.init(TikTokConfig(TITOK_CLIENT_KEY))
    }

    /*初始化推送SDK*/
    private fun initPush() {
        // Used by both the main and the other processes; does nothing when PushService is not
        // registered.
        Axis.getService(PushService::class.java)?.run {
            initPush(this@VFlyApplication, PushConfigProvider())
        }
    }

    /*初始化RuntimeInfo*/
    private fun initRuntimeInfo() {
        RuntimeInfo.setAppContext(this)
        RuntimeInfo.setPackageName(applicationInfo.packageName)
        RuntimeInfo.setProcessName(RuntimeContext.getCurProcessName())
        RuntimeInfo.setDebug(DebugUtil.isDebuggable())
        // Relies on the process and package names set on the lines just above, so this call must
        // stay after them.
        RuntimeInfo.setEnabled(
            FileUtil2.computeEnabled(
                RuntimeInfo.processName,
                RuntimeInfo.packageName
            )
        )
    }

    /**
     * StatsReporter gets AppsFlyer and Firebase trackers, and is then itself added to
     * StatisticsReporter next to StatsTracker.
     */
    private fun initServiceRegistry() {
        //register service for StatsReporter family.
        StatsReporter.getInstance()
            .register(AppsFlyerTracker::class.java, AppsFlyerTracker(this))
        StatsReporter.getInstance()
            .register(FirebaseTracker::class.java, FirebaseTracker(this))

        StatisticsReporter.getInstance().addTracker(StatsTracker(this))
        StatisticsReporter.getInstance().addTracker(StatsReporter.getInstance())
    }

    /**
     * 初始化Venus资源服务
     */
    private fun initVenusResource() {
        // Preloading only runs when the service exists, after it is initialised with the
        // application context.
        Axis.getService(VenusResourceService::class.java)?.also {
            it.init(applicationContext)
            preloadVenus()
        }
    }

    private fun initVideoCache() {
        VideoPlayerManager.getInstance().attachListener(VideoCacheConfig())
    }

    /**
     * Ties the video player to playback statistics, remote config for proxy addresses and the
     * preload switch, and a cache folder.
     */
    class VideoCacheConfig : VideoCache {
        override fun getListener(): PlaybackListener? {
            return VideoStatisticsReporter
        }

        override fun getProxyUrl(origUrl: String?): String? {
            // A null URL gives null; otherwise RemoteConfigCenter decides the address.
            return origUrl?.let { RemoteConfigCenter.getDomainIp(it) }
        }

        /**
         * 是否开启视频预加载
         */
        override fun isCacheEnabled(): Boolean {
            // Preloading stays on when remote config has no "video_prepare" value.
            return RemoteConfigCenter.getBoolean("video_prepare", true)
        }

        override fun getCacheDir(): File? {
            return AppCacheFileUtil.getCacheDir(".vflyVideo")
        }
    }


    private fun preloadVenus() {
        // Preloads every Venus type, spread as varargs, and only on a foreground launch.
        if (this.getAppIsForeGroundLaunch()) {
            Axis.getService(VenusResourceService::class.java)?.preLoad(
                "VFlyApplication initVenusModel",
                *VenusTypes.typeNames
            )
        }
    }
}
