/*
 * Adapts the app-open manager singleton to AdLoader2: every call goes to AppOpenManager.instance,
 * and a load can be vetoed by the configured filter.
 */
package app.ads.core

import ad.core.AdLoadListener
import ad.core.AdLoader2
import com.dralavo.overseaads.util.AppOpenManager

class AppOpenAdServiceImpl : AdLoader2 {
    override fun isLoaded(): Boolean = AppOpenManager.instance.isAdAvailable

    override fun setListener(listener: AdLoadListener?) {
        AppOpenManager.instance.showAd(listener)
    }

    override fun load(adId: String) {

        // Skip loading when the filter claims this ad id
        val f = GpAdContext.filter
        if (f != null && f.accepts(adId)) {
            return
        }

        AppOpenManager.instance.loadAd(adId)

        // Reached only when the filter allowed the load; nothing is logged when no tracker is
        // configured.
        GpAdContext.analytics?.logClick(adId)
    }

    override fun release() {
        AppOpenManager.instance.reset()
    }

}
