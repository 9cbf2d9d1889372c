/*
 * Forwards editor statistics to StatsReporter, logging each at debug level. For
 * DavinciEditCompleteClick it also reports the key as a background id and the value as a sticker
 * id to PhpStatisticsService. The map overload drops its events.
 */
package app.bridge

import android.text.TextUtils
import app.stats.StatsReporter
import app.editor2.EventTracker
import app.log.Logger2
import com.ai.fly.ixrino.PhpStatisticsService
import tv.athena.core.axis.Axis
import java.util.HashMap

class StatisticsReporter : EventTracker {
    override fun onEvent(event: String, msg: String) {
        Logger2.debug("DeStatisticImpl", "key=$event,value=$msg");
        StatsReporter.getInstance().trackEvent(event, msg);
    }

    override fun onEventValue(event: String, key: String, value: String) {
        Logger2.debug("DeStatisticImpl", "key=$event,value=$value,label=$key");
        val map: MutableMap<String, String> = HashMap()
        map[key] = value
        StatsReporter.getInstance().trackEventWithValue(event, key, map);
        // For key "12" and value "", only ImageEditorBgUse is sent, with id 12.
        if ("DavinciEditCompleteClick" == event) {
            // isDigitsOnly returns true for an empty string, so the emptiness check is what keeps
            // empty ids out.
            if (key.isNotEmpty() && TextUtils.isDigitsOnly(key)) {
                Axis.getService(PhpStatisticsService::class.java)?.onEvent("ImageEditorBgUse", mapOf("id" to key));
            }
            if (value.isNotEmpty() && TextUtils.isDigitsOnly(value)) {
                Axis.getService(PhpStatisticsService::class.java)?.onEvent("ImageEditorStickerUse", mapOf("id" to value));
            }
        }
    }

    override fun onEvent(event: String, maps: Map<String, String>) {
    }

    override fun onEvent(event: String) {
        Logger2.debug("DeStatisticImpl", event);
        StatsReporter.getInstance().onEvent(event);
    }
}
