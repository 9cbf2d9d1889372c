/*
 * Implements AnalyticsReporter by turning each report call into one log line and a counter bump.
 * The four reporting overloads all funnel into write, and the lifecycle callbacks do nothing.
 */
package app.core.biz.common.analytics

import android.content.Context
import app.common.util.analytics.AnalyticsReporter
import app.log.Logger
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's own statistics tracker: writes every event to the app log and counts them.
 */
class StatsTracker(private val context: Context) : AnalyticsReporter {

    /**
     * write increments this once per reported event, before logging. Being an AtomicInteger, it
     * counts calls from any thread without a lock.
     */
    val eventCount = AtomicInteger()

    override fun reportEvent(key: String, content: String?) = write(key, content, null)

    override fun reportEventWithMap(key: String, content: String?, eventMap: HashMap<String, String>?) =
        write(key, content, eventMap)

    override fun reportEventWithContext(context: Context?, key: String, content: String?) = write(key, content, null)

    override fun onEvent(key: String) = write(key, null, null)

    override fun onResume(context: Context?) {}

    override fun onPause(context: Context?) {}

    private fun write(key: String, content: String?, params: Map<String, String>?) {
        eventCount.incrementAndGet()
        // A null label prints as empty text and null params as {}. For example, onEvent("x") logs
        // "event=x label= params={}".
        Logger.info("StatsTracker", "event=$key label=${content ?: ""} params=${params ?: emptyMap<String, String>()}")
    }
}
