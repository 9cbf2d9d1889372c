/*
 * Each call looks up StatsReporter.getInstance() again and maps plain, labelled and parameter
 * events onto the reporter's three methods; parameter events pass null as the second argument.
 */
package app.editor.util

import app.stats.StatsReporter

/**
 * Event reporting of the image editor (davinci): forwards to the app's StatsReporter.
 */
object AnalyticsForwarder {
    @JvmStatic
    fun onEvent(key: String) {
        StatsReporter.getInstance().onEvent(key)
    }

    @JvmStatic
    fun onEvent(key: String, params: Map<String, String?>) {
        StatsReporter.getInstance().onEventWithParams(key, null, params)
    }

    @JvmStatic
    fun trackEvent(key: String, label: String) {
        StatsReporter.getInstance().onEventWithLabel(key, label)
    }

    @JvmStatic
    fun trackEventWithValue(key: String, value1: String, value2: String) {
        // The two values are sent as parameters under the fixed keys key1 and key2.
        StatsReporter.getInstance().onEventWithParams(key, null, mapOf("key1" to value1, "key2" to value2))
    }
}
