/*
 * Turns push payloads into PushMessage objects and, depending on the entry point, reports them
 * through PushReporter2, hands the action URL (tagged by NotificationBuilder.appendPushTag) to the
 * action config from PushDelegate, or posts a notification. handleIntent reads a JSON string from
 * the intent's "payload" extra and a "msgid" extra. onNotificationClicked and
 * onPushMessageReceived instead build the message from the raw payload bytes with the SDK's
 * message id and channel. Calls share no state beyond the constant log tag.
 */
package app.push.style

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.PushReporter2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import androidx.core.app.NotificationManagerCompat
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * <p>自定义推送实现,目前支持FCM</p>
 *
 */
public class CustomStyleCallback : DefaultPushCallback() {
    val tag = "EFoxCustomStyle"

    override fun handleIntent(intent: Intent): Boolean {

        if (intent.extras != null) {
            //方式一：payload方式获取透传消息，通过parsePayloadMap获取扩展到其中的信息
            val payload = intent.getStringExtra("payload")
            // A missing msgid extra becomes "0", and that string is then stored in the parsed
            // params.
            val msgId = intent.getStringExtra("msgid") ?: "0"

            KLog.i(tag, "parseNotification msgId=%s", msgId);

            var jsonObject: JsonObject?= null
            // Any exception from parsing (a null payload, malformed JSON, or JSON that is not an
            // object) is swallowed, leaving jsonObject null so the method returns false.
            try {
                val localMessage = JsonParser().parse(payload)
                jsonObject = localMessage.asJsonObject

            } catch (e: Exception) {
            }

            if (jsonObject != null) {
                val params = NotificationBuilder.parsePayloadMap(jsonObject)
                // Overwrites any msgid key parsed from the payload with the intent's value.
                params["msgid"] = msgId

                val message = PushMessage.newBuilder(params).build()

                if (message != null) {
                    // Shown is reported before the action is checked, so it is reported even when
                    // the message has no action and false is returned.
                    PushReporter2.reportPushShown(message)
                    //跳转
                    val url = message.action
                    if (!TextUtils.isEmpty(url)) {
                        KLog.i(tag, "onClickNotification channel=%s action=%s", "fcm", NotificationBuilder.appendPushTag(url));

                        // With no action config registered this call is skipped, yet the click is
                        // still reported and true is returned.
                        PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(url))

                        PushReporter2.reportPushClicked(message)
                        return true
                    } else {
                        KLog.w(tag, "onClickNotification title=%s 跳转地址为空", "fcm")
                    }
                }

                // Reached when the message could not be built or its action is empty.
                return false
            }
        }


        return false
    }


    override fun onNotificationArrived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {


    }

    /**
     * Reports the click (to the push SDK and to the app's statistics, as the other click handlers
     * do); nothing is reported when the action is null.
     */
    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {
        if (payload != null) {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            val msgBody = String(payload)
            val builder = PushMessage.newBuilder(msgBody)
            builder.setMsgId(msgId)
            builder.setChannelType(channelInfo)
            val message = builder.build()
            if (message != null) {
                val url = message.action
                // Unlike handleIntent, only a null action is rejected here, so an empty action
                // still goes to the action config and both clicked and received are reported.
                if (url != null) {
                    KLog.i(tag, "onNotificationClicked channel=%s action=%s", channelInfo, url)

                    PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(url))

                    PushReporter2.reportPushClicked(message)
                    PushReporter2.reportPushReceived(message)
                }
            }
            KLog.i(tag, "onNotificationClicked msgBody = $msgBody")
        }
    }

    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, msg: MutableMap<String, String>?) {
        if (payload != null) {
            val msgBody = String(payload)
            KLog.i(tag, "onPushMessageReceived msgBody = $msgBody")
            //方式一：payload方式获取透传消息，通过parsePayloadMap获取扩展到其中的信息
            val builder = PushMessage.newBuilder(msgBody)
            builder.setMsgId(msgId)
            builder.setChannelType(channelInfo)
            val message = builder.build()

            // Dismissed is reported for every built message, before the action check and
            // regardless of its outcome.
            if(message != null){
                // 上报推送已忽略
                PushReporter2.reportPushDismissed(message)
                if (message.action != null) {
                    // Shown is reported only while the app's notifications are enabled, but the
                    // notification is sent either way.
                    if (NotificationManagerCompat.from(RuntimeInfo.getAppContext()).areNotificationsEnabled()) {
                        PushReporter2.reportPushShown(message)
                    }

                    NotificationBuilder.sendDefaultNotification(message)

                }
            }
        }
    }
}
