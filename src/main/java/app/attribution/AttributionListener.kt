/*
 * Turns each Adjust attribution update into a flat string map and reports it as a
 * NewUserMediaSource event through the FirebaseTracker reporter obtained from StatsReporter.
 */
package app.attribution

import analytics.FirebaseTracker
import app.stats.StatsReporter
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.OnAttributionChangedListener
import java.util.HashMap

/**
 * 归因数据变更监听。
 * 归因变更时回调，将归因参数通过 FirebaseTracker 上报。
 */
object AttributionListener : OnAttributionChangedListener {

    /**
     * Null fields leave their keys out, and a null attribution still reports the event with an
     * empty map.
     */
    override fun onAttributionChanged(attribution: AdjustAttribution?) {
        val params: HashMap<String, String> = HashMap()
        attribution?.trackerToken?.let { params["key1"] = it }
        attribution?.trackerName?.let { params["key2"] = it }
        attribution?.network?.let { params["key3"] = it }
        attribution?.campaign?.let { params["key4"] = it }
        attribution?.adgroup?.let { params["key5"] = it }
        attribution?.creative?.let { params["key6"] = it }
        attribution?.clickLabel?.let { params["key7"] = it }
        attribution?.adid?.let { params["key8"] = it }
        attribution?.costType?.let { params["key9"] = it }
        // The amount is stored as its Double string, so a cost of 2 is reported as "2.0".
        attribution?.costAmount?.let { params["key10"] = it.toDouble().toString() }
        attribution?.costCurrency?.let { params["key11"] = it }

        // If getReporter returns null, the event is not reported.
        StatsReporter.get().getReporter(FirebaseTracker::class.java)
            ?.report("NewUserMediaSource", "Adjust", params)
    }
}
