/*
 * Supplies the ad library's AdConfig from app-side sources: the Application as context, the debug
 * flag from DebugUtil, the enable switch from remote config and the platform string from
 * preferences. The filter, event reporter and analytics objects are created lazily. Each is built
 * at most once per instance and then returned on every later call.
 */
package app.ads

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.ai.fly.R
import app.common.util.PrefsUtil
import ad.analytics.AnalyticsTracker
import ad.event.AdConfig
import ad.event.EventReporter
import ad.filter.KeyFilter
import app.main.deeplink.AdStatistics
import app.remoteconfig.RemoteConfigCenter
import app.lib.util.common.DebugUtil

class AdConfigImpl(private val application: Application) : AdConfig {

    private var adFilter: KeyFilter? = null

    private var adLogger: EventReporter? = null

    private var adStats: AdStatistics? = null

    override val context: Context? get() {
        return application
    }

    override val isDebug: Boolean get() {
        return DebugUtil.isDebuggable()
    }

    override val filter: KeyFilter? get() {
        // All three lazy getters lock on the same AdConfig class object, so creation never runs
        // concurrently, even across instances, while each instance keeps its own fields.
        synchronized(AdConfig::class.java) {
            if (adFilter == null) {
                // MemberAdFilter blocks all loads for members and the app-open ad when its remote
                // switch is on.
                adFilter = MemberAdFilter()
            }
        }
        return adFilter
    }

    override val eventReporter: EventReporter? get() {
        synchronized(AdConfig::class.java) {
            if (adLogger == null) {
                adLogger = AdLogger()
            }
        }
        return adLogger
    }

    override val isEnabled: Boolean get() {
        // Returns false when remote config has no value for the key.
        return RemoteConfigCenter.getBoolean("facebook_admob_click_switch", false)
    }

    override val unitId: String get() {

        // A null or empty stored value falls back to "GP"; for example, a stored "" gives "GP".
        var adPlatform = PrefsUtil.getString(R.string.pre_key_ad_platform)
        if (TextUtils.isEmpty(adPlatform)) {
            adPlatform = "GP"
        }
        return adPlatform
    }

    override val analytics: AnalyticsTracker? get() {
        synchronized(AdConfig::class.java) {
            if (adStats == null) {
                adStats = AdStatistics()
            }
        }
        return adStats
    }

    companion object
}
