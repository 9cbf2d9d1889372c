package app.ads.core

import ad.analytics.AnalyticsTracker
import ad.event.AdConfig
import ad.event.EventReporter
import ad.filter.KeyFilter
import android.content.Context

/**
 * Delegates to the config set in init; before that, every value falls back to its default.
 */
internal object GpAdContext : AdConfig {
    /**
     * Assigned at the end of GpAdServiceImpl.init, so it stays null if init returns early on a
     * null context.
     */
    var config: AdConfig? = null
    override fun getContext(): Context? {
        return config?.context
    }

    override fun getFilter(): KeyFilter? {
        return config?.filter
    }

    override fun getEventReporter(): EventReporter? {
        return config?.eventReporter
    }

    override fun getUnitId(): String {
        // Without a config, "GP" makes every factory choose the non-FB implementation.
        return config?.unitId ?: "GP"
    }

    override fun isEnabled(): Boolean {
        return config?.isEnabled ?: false
    }

    override fun getAnalytics(): AnalyticsTracker? {
        return config?.analytics
    }

    override fun isDebug(): Boolean {
        return config?.isDebug ?: false
    }
}
