package app.ads

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.ai.fly.R
import app.common.util.PrefsUtil
import ad.analytics.AnalyticsTracker
import app.lib.ad.event.AdConfig
import ad.event.EventReporter
import ad.filter.KeyFilter
import app.main.deeplink.AdStatistics
import app.remoteconfig.RemoteConfigCenter
import app.lib.util.common.DebugUtils

/**
 * The context handed to the ad library is always the application, never an activity.
 */
class AdConfigImpl(private val application: Application) : AdConfig {

    private var adFilter: KeyFilter? = null

    private var adLogger: EventReporter? = null

    private var adStats: AdStatistics? = null

    override fun getContext(): Context? {
        return application
    }

    override fun isDebug(): Boolean {
        return DebugUtils.isDebug()
    }

    override fun getFilter(): KeyFilter? {
        // All three lazy getters lock on the AdConfig class, so concurrent first calls create a
        // single instance.
        synchronized(AdConfig::class.java) {
            if (adFilter == null) {
                adFilter = MemberAdFilter()
            }
        }
        return adFilter
    }

    override fun getEventReporter(): EventReporter? {
        synchronized(AdConfig::class.java) {
            if (adLogger == null) {
                adLogger = AdLogger()
            }
        }
        return adLogger
    }

    override fun isEnabled(): Boolean {
        // Off unless remote config sets the switch.
        return RemoteConfigCenter.getBoolean("facebook_admob_click_switch", false)
    }

    /**
     * Falls back to GP when the stored platform is null or empty.
     */
    override fun getUnitId(): String {

        var adPlatform = PrefsUtil.getString(R.string.pre_key_ad_platform)
        if (TextUtils.isEmpty(adPlatform)) {
            adPlatform = "GP"
        }
        return adPlatform
    }

    override fun getAnalytics(): AnalyticsTracker? {
        synchronized(AdConfig::class.java) {
            if (adStats == null) {
                adStats = AdStatistics()
            }
        }
        return adStats
    }

    companion object
}
