package analytics

import app.common.util.analytics.AnalyticsReporter
import app.stats.StatsReporter
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fans each statistics event out to every registered tracker (AnalyticsReporter or StatsReporter).
 */
class StatisticsReporter private constructor() {

    private val trackers = CopyOnWriteArrayList<Any>()

    fun addTracker(tracker: Any) {
        if (!trackers.contains(tracker)) trackers.add(tracker)
    }

    fun getTrackers(): List<Any> = trackers.toList()

    fun report(key: String, label: String?, params: Map<String, String?>?) {
        for (t in trackers) {
            when (t) {
                is AnalyticsReporter -> t.reportEventWithMap(key, label ?: "",
                    HashMap<String, String>().also { m -> params?.forEach { (k, v) -> if (v != null) m[k] = v } })
                is StatsReporter -> t.report(key, label, params)
            }
        }
    }

    fun report(key: String, label: String?) = report(key, label, null)

    fun onEvent(key: String, label: String?, params: Map<String, String?>?) = report(key, label, params)

    fun reportEvent(key: String, label: String?, params: Map<String, String?>?) = report(key, label, params)

    companion object {
        private val INSTANCE = StatisticsReporter()

        @JvmStatic
        fun getInstance(): StatisticsReporter = INSTANCE

        @JvmStatic
        fun get(): StatisticsReporter = INSTANCE

        /** Events are handed on as they come, so there is nothing left to flush. */
        @JvmStatic
        fun flushAll() {}
    }
}
