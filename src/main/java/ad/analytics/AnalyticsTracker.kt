/*
 * Declares one logging callback per ad lifecycle stage (load, show, click, reward, close, error),
 * each keyed by placement.
 */
package ad.analytics

/** 广告事件埋点跟踪器 */
interface AnalyticsTracker {
    fun logLoad(placement: String?)
    fun logShow(placement: String?)
    fun logClick(placement: String?)
    fun logReward(placement: String?, amount: Int, rewardType: String?)
    fun logClose(placement: String?)
    fun logError(placement: String?, code: Int, message: String?)
}
