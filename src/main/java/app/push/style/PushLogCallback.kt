/*
 * Treats a received data message as a request to upload the user's logs. onPushMessageReceived
 * parses the payload JSON for a start and end time and builds a PushMessage for its title and push
 * id. fetchUserLog then passes these values to the log report config from PushDelegate. The intent
 * and SDK click callbacks only send a statistics event and never act on the click.
 */
package app.push.style

import android.content.Context
import android.content.Intent
import app.push.manager.PushDelegate
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import app.stats.StatsReporter
import tv.athena.klog.api.KLog

/**
 * <p>日志接口回调</p>
 *
 */
public class PushLogCallback : DefaultPushCallback() {
    val tag = "PushLogStyle"

    override fun handleIntent(intent: Intent): Boolean {
        StatsReporter.getInstance().report("OnNotificationClicked", "PushLogStyle")
        // Returns false after reporting, leaving the intent unhandled by this style.
        return false
    }

    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {
        StatsReporter.getInstance().report("OnNotificationClicked", "PushLogStyle 2")


    }

    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, msg: MutableMap<String, String>?) {
        if(payload != null){
            val msgBody = String(payload)
            KLog.i(tag, "onPushMessageReceived msgBody = $msgBody")

            // Both times default to "0" when their fields are missing; if the payload is not a
            // JSON object, nothing is uploaded.
            var startTime = "0"
            var endTime = "0"

            var jsonObject: JsonObject ?= null
            try {
                val localMessage = JsonParser().parse(msgBody)
                jsonObject = localMessage.asJsonObject
            } catch (e: Exception) {
            }
            if(jsonObject != null){
                // asString also accepts numeric JSON values, so a start_time of 100 becomes "100".
                startTime = jsonObject.get("start_time")?.asString ?: "0"
                endTime = jsonObject.get("end_time")?.asString ?: "0"

                val builder = PushMessage.newBuilder(msgBody)
                builder.setMsgId(msgId)
                builder.setChannelType(channelInfo)
                val message = builder.build()

                if (message != null) {
                    val title = message.title
                    // A null title is passed on as an empty string.
                    fetchUserLog(title ?: "", message.pushId, startTime, endTime)
                }
            }
        }

    }

    /**
     * Nothing is uploaded when the app gives no log report config.
     */
    fun fetchUserLog(title: String, pushId: Long, startTime: String, endTime: String) {
        KLog.i(tag, "#主动拉取用户日志#" + title + "#" + pushId, startTime, endTime);

        PushDelegate.getLogReportConfig()?.reportLog(title, pushId, startTime, endTime)
    }
}
