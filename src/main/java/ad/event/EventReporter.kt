/*
 * Reports named events with string parameters, and impressions by format and unit.
 */
package ad.event

/**
 * 广告事件与曝光上报
 */
interface EventReporter {
    fun reportEvent(eventName: String, params: String)
    fun trackImpression(adFormat: String, adUnit: String)
}
