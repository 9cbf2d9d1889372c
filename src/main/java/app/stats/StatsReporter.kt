package app.stats

import android.content.Context
import app.common.util.analytics.AnalyticsReporter
import java.util.HashMap

/**
 * Hands each event to the registered trackers (see register). The shared instance reaches every
 * tracker; getReporter gives one that reaches a single tracker. An event with a label and a
 * non-empty map goes to reportEventWithMap, with a label only to reportEvent, with neither to
 * onEvent.
 */
class StatsReporter private constructor(private val only: Class<*>?) {

    companion object {
        private val trackers = LinkedHashMap<Class<*>, AnalyticsReporter>()

        private val shared = StatsReporter(null)

        @JvmStatic
        fun getInstance(): StatsReporter = shared

        @JvmStatic
        fun get(): StatsReporter = shared
    }

    /**
     * Replaces any tracker registered earlier under the same class.
     */
    fun register(type: Class<out AnalyticsReporter>, tracker: AnalyticsReporter) {
        synchronized(trackers) { trackers[type] = tracker }
    }

    /**
     * A reporter that reaches only the tracker registered under type, or null when there is none.
     */
    fun getReporter(type: Class<*>): StatsReporter? =
        if (synchronized(trackers) { trackers.containsKey(type) }) StatsReporter(type) else null

    fun getService(type: Class<*>): StatsReporter? = getReporter(type)

    fun onEvent(key: String) = each { it.onEvent(key) }

    fun onEvent(key: String, label: String?) = send(key, label, null)

    fun onEvent(key: String, label: String?, params: Map<String, String?>?) = send(key, label, params)

    fun onEventWithLabel(key: String, label: String?) = send(key, label, null)

    fun onEventWithParams(key: String, label: String?, params: Map<String, String?>?) = send(key, label, params)

    fun logEvent(key: String, label: String?) = send(key, label, null)

    fun report(key: String, label: String?) = send(key, label, null)

    fun report(key: String, label: String?, params: Map<String, String?>?) = send(key, label, params)

    fun reportEvent(key: String, label: String?) = send(key, label, null)

    fun reportEvent(key: String, label: String?, params: Map<String, String?>?) = send(key, label, params)

    fun reportEventWithParams(key: String, label: String?, params: Map<String, String?>?) = send(key, label, params)

    fun reportParams(key: String, label: String?, params: Map<String, String?>?) = send(key, label, params)

    fun reportWithParams(key: String, label: String?, params: Map<String, String?>?) = send(key, label, params)

    fun reportWithData(key: String, label: String?, params: Map<String, String?>?) = send(key, label, params)

    fun reportWithContext(context: Context?, key: String, label: String?) =
        each { it.reportEventWithContext(context, key, label) }

    fun trackEvent(event: String, message: String?) = send(event, message, null)

    fun trackEventWithValue(event: String, label: String?, params: Map<String, String?>?) = send(event, label, params)

    fun onResume(context: Context?) = each { it.onResume(context) }

    fun onActivityResume(context: Context?) = each { it.onResume(context) }

    fun onPause(context: Context?) = each { it.onPause(context) }

    fun onActivityPause(context: Context?) = each { it.onPause(context) }

    private fun send(key: String, label: String?, params: Map<String, String?>?) {
        if (params.isNullOrEmpty()) {
            if (label == null) each { it.onEvent(key) } else each { it.reportEvent(key, label) }
        } else {
            // Trackers take String values: a null value is sent as an empty string.
            val map = HashMap<String, String>()
            for ((k, v) in params) map[k] = v ?: ""
            each { it.reportEventWithMap(key, label, map) }
        }
    }

    private fun each(action: (AnalyticsReporter) -> Unit) {
        val targets = synchronized(trackers) {
            if (only != null) listOfNotNull(trackers[only]) else trackers.values.toList()
        }
        targets.forEach(action)
    }
}
