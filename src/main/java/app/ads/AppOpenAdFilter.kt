/*
 * accepts returns true, meaning the ad is filtered out, only when the id equals the configured
 * app-open ad id and the remote switch is on. The switch defaults to off.
 */
package app.ads

import ad.filter.KeyFilter
import app.ad.GpAdIdConfig
import app.remoteconfig.RemoteConfigCenter
import app.log.Logger

class AppOpenAdFilter : KeyFilter{

    private val switchKey : String = "gpAdAppOpenClose"

    override fun accepts(adId: String): Boolean {
        val isClosed = RemoteConfigCenter.getBoolean(switchKey, false)

        Logger.debug("GpAppOpenAdInterceptor","gpAdAppOpenClose:$isClosed")

        return adId == GpAdIdConfig.getAdmobIds()?.appOpenAdId && isClosed
    }
}
