/*
 * Sends analytics events to Firebase Analytics as Bundles. Every path ends in logEvent, which uses
 * an empty Bundle in place of null, adds "hido_device_id" from DeviceInfo, then logs under the
 * given key. reportEvent and onEvent delegate to the context-taking variants, which do not use the
 * context they receive.
 */
package analytics

import android.content.Context
import android.os.Bundle
import app.filecache.DeviceInfo
import com.google.firebase.analytics.FirebaseAnalytics
import com.dralavo.commonutil.system.RuntimeContext
import app.common.util.analytics.AnalyticsReporter
import java.util.HashMap

class FirebaseTracker constructor(context: Context) : AnalyticsReporter {

    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun reportEvent(key: String, content: String?) {
        reportEventWithContext(RuntimeContext.getApplicationContext(), key, content)
    }

    override fun reportEventWithMap(key: String, content: String?, eventMap: HashMap<String, String>?) {
        val bundle = Bundle()
        eventMap?.apply {
            if (this.isNotEmpty()) {
                for (entry in eventMap.entries) {
                    bundle.putString(entry.key, entry.value)
                }

                // Content is added only when eventMap is non-null and non-empty, and it is stored
                // under the event key itself; with a null or empty map the event carries only the
                // device id.
                content?.apply {
                    bundle.putString(key, content)
                }
            }
        }

        logEvent(key, bundle)
    }

    override fun reportEventWithContext(context: Context?, key: String, content: String?) {
        val bundle = Bundle()
        bundle.putString("content", content)
        logEvent(key, bundle)
    }

    private fun addDeviceId(bundle: Bundle): Bundle {
        bundle.putString("hido_device_id", DeviceInfo.getDeviceId())
        return bundle
    }

    private fun logEvent(key: String, bundle: Bundle?) {
        val b = bundle ?: Bundle()
        addDeviceId(b)
        analytics.logEvent(key, b)
    }

    fun logKeyEvent(context: Context?, key: String) {
        logEvent(key, null)
    }

    override fun onEvent(key: String) {
        logKeyEvent(RuntimeContext.getApplicationContext(), key)
    }

    override fun onResume(context: Context?) {
        //空实现
    }

    override fun onPause(context: Context?) {
        //空实现
    }
}
