package analytics

import android.content.Context
import app.common.util.analytics.AnalyticsReporter
import app.stats.StatsReporter
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The statistics hub of the video pages: every event goes to each tracker added with addTracker
 * (an AnalyticsReporter, or the StatsReporter hub with its own trackers), in the order they were
 * added. A tracker added twice is kept once. An event with a non-empty map goes out with the map,
 * one with only a label as a labelled event, one with neither as a plain event.
 */
class StatisticsReporter private constructor() {

    companion object {
        private val shared = StatisticsReporter()

        @JvmStatic
        fun getInstance(): StatisticsReporter = shared

        @JvmStatic
        fun get(): StatisticsReporter = shared
    }

    private interface Sink {
        fun event(key: String)
        fun labelled(context: Context?, key: String, label: String?)
        fun mapped(key: String, label: String?, params: HashMap<String, String>)
    }

    private val trackers = CopyOnWriteArrayList<Any>()
    private val sinks = CopyOnWriteArrayList<Sink>()

    fun addTracker(tracker: AnalyticsReporter) {
        if (trackers.addIfAbsent(tracker)) {
            sinks.add(object : Sink {
                override fun event(key: String) = tracker.onEvent(key)
                override fun labelled(context: Context?, key: String, label: String?) =
                    if (context != null) tracker.reportEventWithContext(context, key, label)
                    else tracker.reportEvent(key, label)
                override fun mapped(key: String, label: String?, params: HashMap<String, String>) =
                    tracker.reportEventWithMap(key, label, params)
            })
        }
    }

    fun addTracker(tracker: StatsReporter) {
        if (trackers.addIfAbsent(tracker)) {
            sinks.add(object : Sink {
                override fun event(key: String) = tracker.onEvent(key)
                override fun labelled(context: Context?, key: String, label: String?) =
                    if (context != null) tracker.reportWithContext(context, key, label)
                    else tracker.report(key, label)
                override fun mapped(key: String, label: String?, params: HashMap<String, String>) =
                    tracker.report(key, label, params)
            })
        }
    }

    fun removeTracker(tracker: Any) {
        val index = trackers.indexOf(tracker)
        if (index >= 0) {
            trackers.removeAt(index)
            sinks.removeAt(index)
        }
    }

    fun onEvent(key: String) = sinks.forEach { it.event(key) }

    fun onEvent(key: String, label: String?) = send(null, key, label, null)

    fun onEvent(key: String, label: String?, params: Map<String, String?>?) = send(null, key, label, params)

    fun report(key: String, label: String?) = send(null, key, label, null)

    fun report(key: String, label: String?, params: Map<String, String?>?) = send(null, key, label, params)

    /**
     * A labelled event reported with the caller's context.
     */
    fun report(context: Context?, key: String, label: String?) = send(context, key, label, null)

    fun reportEvent(key: String, label: String?) = send(null, key, label, null)

    fun reportEvent(context: Context?, key: String, label: String?) = send(context, key, label, null)

    fun reportEvent(key: String, label: String?, params: Map<String, String?>?) = send(null, key, label, params)

    private fun send(context: Context?, key: String, label: String?, params: Map<String, String?>?) {
        if (params.isNullOrEmpty()) {
            if (label == null && context == null) {
                sinks.forEach { it.event(key) }
            } else {
                sinks.forEach { it.labelled(context, key, label) }
            }
        } else {
            // Trackers take String values: a null value goes out as an empty string.
            val map = HashMap<String, String>()
            for ((k, v) in params) map[k] = v ?: ""
            sinks.forEach { it.mapped(key, label, HashMap(map)) }
        }
    }
}
