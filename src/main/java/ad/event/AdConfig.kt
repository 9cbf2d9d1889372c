/*
 * Read-only ad settings: optional context, keyword filter, event reporter and tracker, a required
 * unit ID, and enable and debug flags.
 */
package ad.event

import android.content.Context
import ad.analytics.AnalyticsTracker
import ad.filter.KeyFilter

/**
 * 广告配置：关键词过滤器、事件上报器、广告单元 ID、开关、埋点与 debug 模式。
 */
interface AdConfig {
    val context: Context?
    val filter: KeyFilter?
    val eventReporter: EventReporter?
    val unitId: String
    val isEnabled: Boolean
    val analytics: AnalyticsTracker?
    val isDebug: Boolean
}
