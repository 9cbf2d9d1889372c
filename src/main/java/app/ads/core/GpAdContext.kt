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
    override val context: Context?
        get() = config?.context

    /** The application context of the configured context. */
    val appContext: Context?
        get() = config?.context?.applicationContext

    override val filter: KeyFilter?
        get() = config?.filter

    override val eventReporter: EventReporter?
        get() = config?.eventReporter

    // Without a config, "GP" makes every factory choose the non-FB implementation.
    override val unitId: String
        get() = config?.unitId ?: "GP"

    override val isEnabled: Boolean
        get() = config?.isEnabled ?: false

    override val analytics: AnalyticsTracker?
        get() = config?.analytics

    /** The same tracker as analytics, under the names the ad views use. */
    @get:JvmName("analyticsTrackerValue")
    val analyticsTracker: AnalyticsTracker?
        get() = analytics

    fun getAnalyticsTracker(): AnalyticsTracker? = analytics

    fun getAdShowClickAnalytics(): AnalyticsTracker? = analytics

    override val isDebug: Boolean
        get() = config?.isDebug ?: false
}
