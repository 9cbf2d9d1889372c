/*
 * Handles push messages whose JSON carries a yypushskiplink field. A tap delivered as an intent,
 * an arrived notification and an SDK click callback each rebuild a PushMessage. Taps and clicks
 * forward the skip link, tagged by NotificationBuilder.appendPushTag, to the action config from
 * PushDelegate. Reporting goes through PushReporter2, and each entry point reports a different set
 * of events. Received data messages are ignored.
 */
package app.push.style

import android.content.Context
import android.content.Intent
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.PushReporter2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import com.yy.pushsvc.YYPush
import tv.athena.klog.api.KLog

public class EFoxStyleCallback : DefaultPushCallback() {
    val tag = "EFoxStyle"

    override fun handleIntent(intent: Intent): Boolean {
        //方式一：payload方式获取透传消息，通过parsePayloadMap获取扩展到其中的信息
        val payload = intent.getStringExtra("payload")

        // A missing msgid defaults to "0"; a non-numeric one leaves msgId at 0 after the stack
        // trace is printed.
        var msgId = 0L
        try {
            msgId = (intent.getStringExtra("msgid") ?: "0").toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var pushId = 0L
        // Failure to parse, or a payload that is not a JSON object, gives null, and then every
        // field read below is null and pushId stays 0.
        val parserMessage: JsonObject? = try {
            JsonParser().parse(payload).asJsonObject
        } catch (e: Exception) {
            null
        }

        if (parserMessage != null) {
            pushId = parserMessage.get("pushId")?.asLong ?: 0L
        }
        val skipLink = parserMessage?.get("yypushskiplink")?.asString
        val title = parserMessage?.get("title")?.asString
        val desc = parserMessage?.get("desc")?.asString

        // The message is built from the raw payload string, then overridden with the fields read
        // above.
        val builder = PushMessage.newBuilder(payload)
        builder.setSkipLink(skipLink)
        builder.setTitle(title)
        builder.setDesc(desc)
        builder.setPushId(pushId)
        builder.setMsgId(msgId)

        val message = builder.build()

        // Shown and dismissed are both reported, and the notification is removed through the push
        // SDK, before the skip link is checked, so all three happen even when false is returned.
        PushReporter2.reportPushShown(message)
        PushReporter2.reportPushDismissed(message)
        YYPush.getInstace().removeNotification(intent)

        // True depends only on the skip link being present; a missing action config still yields
        // true.
        if (skipLink != null) {
            //跳转
            PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(skipLink))

            PushReporter2.reportPushClicked(message)
            PushReporter2.reportPushReceived(message)
            return true
        }

        return false
    }


    override fun onNotificationArrived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {
        if (payload != null) {
            val msgBody = String(payload)
            val builder = PushMessage.newBuilder(msgBody)
            builder.setMsgId(msgId)
            builder.setChannelType(channelInfo)
            val message = builder.build()
            // The built message may be null; it is logged and passed to the dismissed report as
            // is.
            KLog.i(tag, "yypushSkiplink:" + message?.yyPushSkipLink)

            PushReporter2.reportPushDismissed(message)
            KLog.i(tag, "msgBody = $msgBody")
        }

    }


    /**
     * Overridden with an empty body, so this style ignores received data messages.
     */
    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, msg: MutableMap<String, String>?) {

    }


    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {
        if (payload != null) {
            val msgBody = String(payload)
            val builder = PushMessage.newBuilder(msgBody)
            builder.setMsgId(msgId)
            builder.setChannelType(channelInfo)
            val message = builder.build()
            KLog.i(tag, "yypushSkiplink:" + message?.yyPushSkipLink)
            if (message != null) {

                // Reads the skip link rather than the action field used by the other styles; only
                // received is reported on this click path.
                val url = message.yyPushSkipLink
                if (url != null) {
                    KLog.i(tag, "onNotificationClicked channel=%s action=%s", channelInfo, url)

                    PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(url))

                    PushReporter2.reportPushReceived(message)
                }
            }
            KLog.i(tag, "msgBody = $msgBody")

        }

    }
}
