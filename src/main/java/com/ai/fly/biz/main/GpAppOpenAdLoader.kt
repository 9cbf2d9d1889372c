package com.ai.fly.biz.main

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.ad.GpAdIdConfig
import app.log.Logger
import com.ai.fly.login.LoginService
import com.dralavo.ad.GpAdService
import tv.athena.core.axis.Axis

/**
 * Observes the process lifecycle (registered at start-up for non-members): each time the app comes to
 * the foreground it loads the app-open ad again unless one is loaded, and never for a member.
 */
object GpAppOpenAdLoader : LifecycleObserver {

    @Volatile
    var loadRequests = 0
        private set

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        if (Axis.getService(LoginService::class.java)?.isMember() == true) return
        val adId = GpAdIdConfig.getAdmobIds()?.appOpenAdId ?: return
        val loader = Axis.getService(GpAdService::class.java)?.appOpenAdService() ?: return
        if (!loader.isLoaded()) {
            loadRequests++
            Logger.info("GpAppOpenAdLoader", "load app-open ad $adId")
            loader.load(adId)
        }
    }
}
