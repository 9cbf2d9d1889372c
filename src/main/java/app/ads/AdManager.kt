/*
 * Starts ad work at launch. It requests the splash ad for non-members and preloads the home native
 * ad. Three flags keep each step from repeating once it has gone through.
 */
package app.ads

import android.content.Context
import app.ad.GpAdIdConfig
import com.ai.fly.login.LoginService
import com.dralavo.ad.GpAdService
import tv.athena.core.axis.Axis

object AdManager {

    private var splashRequested = false

    private var splashInitialized = false

    private var homeAdPreloaded = false

    /**
     * Each step runs only if its flag is still false, so calling init after loadSplashAd or
     * finishInit skips what already ran.
     */
    fun init(context: Context?) {
        if (!splashRequested) {
            loadSplashAd(context)
        }
        if (!splashInitialized) {
            finishInit()
        }
    }

    /**
     * - GP/AdMob 广告优化，提前请求启屏广告！
     */
    fun loadSplashAd(context: Context?) {
        // A null context returns before the flag is set, so a later call with a context can still
        // request the splash ad.
        context ?: return
        splashRequested = true

        val loginService = Axis.getService(LoginService::class.java)
        // Comparing with false means a missing LoginService also skips the preload; only a service
        // that reports non-member loads it.
        if (loginService?.isMember() == false) { // 会员不预加载
            GpAdIdConfig.getAdmobIds()?.splashAdId?.let {
                Axis.getService(GpAdService::class.java)?.run {
                    splashAdService()?.load(context, it, null)
                }
            }
        }
    }

    fun preloadHomeAd() {
        if (!homeAdPreloaded) {
            GpAdIdConfig.getAdmobIds()?.homeMaterialFlowAdId?.let {
                Axis.getService(GpAdService::class.java)?.preLoadGpNative(it)
                // The flag is set whenever an ad id exists, even if GpAdService is missing; with
                // no id it stays false so a later call retries.
                homeAdPreloaded = true
                return
            }
            homeAdPreloaded = false
        }
    }

    fun finishInit() {
        // The flag is set before the home preload, so init will not call finishInit again.
        splashInitialized = true

        if (!homeAdPreloaded) {
            preloadHomeAd()
        }
    }
}
