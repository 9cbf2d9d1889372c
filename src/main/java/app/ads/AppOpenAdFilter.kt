package app.ads

import ad.filter.KeyFilter
import app.ad.admob.GpAdConfig
import app.remoteconfig.RemoteConfigCenter
import platform.core.log.api.Logger

class AppOpenAdFilter : KeyFilter{

    private val switchKey : String = "gpAdAppOpenClose"

    /**
     * Blocks only the app-open ad id, and only while the remote switch is on. With no id config,
     * nothing matches.
     */
    override fun accepts(adId: String): Boolean {
        val isClosed = RemoteConfigCenter.instance.getBoolean(switchKey, false)

        Logger.d("GpAppOpenAdInterceptor","gpAdAppOpenClose:$isClosed")

        return adId == GpAdConfig.admobIds?.appOpenAdId && isClosed
    }
}
