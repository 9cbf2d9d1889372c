/*
 * Forwards analytics events to the AppsFlyer SDK, always using the context given at construction
 * rather than any context passed in. Each reporting method builds a fresh map and hands it to
 * trackEvent under the event key, with the optional content text stored as "af_content". Lifecycle
 * callbacks do nothing.
 */
package analytics

import android.content.Context
import com.appsflyer.AppsFlyerLib
import app.common.util.analytics.AnalyticsReporter

class AppsFlyerTracker constructor(private val context: Context) : AnalyticsReporter {

    override fun reportEvent(key: String, content: String?) {
        val map = mutableMapOf<String, Any>()
        content?.apply {
            map["af_content"] = content
        }

        AppsFlyerLib.getInstance().trackEvent(context, key, map)
    }

    override fun reportEventWithMap(key: String, content: String?, eventMap: HashMap<String, String>?) {
        val map = mutableMapOf<String, Any>()

        if (eventMap != null) {
            if (eventMap.size > 0) {
                for (entry in eventMap.entries) {
                    val eventKey = entry.key
                    val value = entry.value
                    map[eventKey] = value
                }
            }
        }

        // Entries from eventMap are copied first, so a caller entry named "af_content" is
        // overwritten when content is non-null.
        content?.apply {
            map["af_content"] = content
        }

        AppsFlyerLib.getInstance().trackEvent(context, key, map)
    }

    override fun reportEventWithContext(eventContext: Context?, key: String?, content: String?) {
        val map = mutableMapOf<String, Any?>()
        // Unlike reportEvent, this entry is put even when content is null, so the map may carry a
        // null value.
        map["af_content"] = content

        AppsFlyerLib.getInstance().trackEvent(context, key, map)
    }

    override fun onEvent(key: String) {
        AppsFlyerLib.getInstance().trackEvent(context, key, null)
    }

    override fun onResume(eventContext: Context) {
        //空实现
    }

    override fun onPause(eventContext: Context) {
        //空实现
    }
}
