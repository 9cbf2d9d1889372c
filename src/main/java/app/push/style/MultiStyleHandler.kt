/*
 * Turns push events into in-app navigation and, for some messages, into shown notifications.
 * handleIntent copies the intent's extras into a string map, adds "from"="1", and builds a
 * PushMessage. When the action is non-empty, it reports receipt and passes the tagged action to
 * the configured action handler. onNotificationClicked decodes a UTF-8 body, adds the id and
 * channel, and dispatches the action the same way. onPushMessageReceived builds the message from
 * extras, adding picture and button fields, then tries the multi-style notification and falls back
 * to the default one.
 */
package app.push.style

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.PushReporter2
import com.melvirex.vfly.bean.PushMessage
import app.log.Logger

class MultiStyleHandler : DefaultPushCallback() {

    private val tag = "VFlyStyle";

    override fun handleIntent(intent: Intent): Boolean {
        // With no extras there is nothing to parse, so no message is built and false is returned.
        val bundle: Bundle = intent.getExtras() ?: return false
        val params: MutableMap<String, String>? = HashMap()
        for (key in bundle.keySet()) {
            // Values that are not strings are turned into text with toString, and null values are
            // skipped, so the map holds only non-null strings.
            val value = getBundleString(bundle, key)
            if (value != null) {
                params?.set(key, value)
            }
        }
        // This is set after the extras are copied, so it replaces any extra that was also named
        // "from".
        params?.set("from", "1")
        val message = PushMessage.newBuilder(params).build()
        val action = message.action
        // Only a non-empty action returns true, even when no action handler is configured; a null
        // or empty action logs a warning and returns false.
        if (!TextUtils.isEmpty(action)) {
            Logger.infoFormat(
                    tag,
                    "parseNotificationon ClickNotification channel=%s action=%s",
                    "fcm",
                    action
            )
            PushReporter2.reportPushReceived(message)
            val handler = PushDelegate.getActionConfig()
            if (handler != null) {
                // The push tag is appended to the raw action before it reaches the handler.
                val fullAction = NotificationBuilder.appendPushTag(action)
                handler.onAction(fullAction)
            }
            return true
        } else {
            Logger.warnFormat(tag, "parseNotificationon title=%s 跳转地址为空", "fcm")
        }
        return false
    }

    private fun getBundleString(bundle: Bundle, key: String?): String? {
        // A key whose value is null returns null; for example an Int extra 5 becomes "5".
        val value = bundle[key] ?: return null
        return if (value is String) value else value.toString()
    }

    override fun onNotificationClicked(
        msgId: Long,
        body: ByteArray?,
        channel: String?,
        context: Context?,
        type: Int,
    ) {
        // A null body is ignored: nothing is logged and nothing is dispatched.
        if (null != body) {
            val message = String(body, Charsets.UTF_8)
            var msgN: PushMessage.Builder? = PushMessage.newBuilder(message)
            msgN?.setMsgId(msgId)
            msgN?.setChannel(channel)
            val pushMessage = msgN?.build()
            if (pushMessage != null) {
                val action = pushMessage.action
                // Only null is rejected here, so an empty action is still passed to the handler.
                if (action != null) {
                    Logger.infoFormat(
                        tag,
                        "onNotificationClicked channel=%s action=%s",
                        channel,
                        action
                    )
                    val handler = PushDelegate.getActionConfig()
                    if (handler != null) {
                        val fullAction = NotificationBuilder.appendPushTag(action)
                        handler.onAction(fullAction)
                    }
                }
            }
            // The raw body is logged whether or not a message or action came out of it.
            Logger.info(tag,"getStringExtra msgBody = " + message)
        }

    }

    override fun onPushMessageReceived(
        msgId: Long,
        body: ByteArray?, channel: String?, context: Context?, extras: MutableMap<String, String>?
    ) {
        var multiStyle: PushMessage.MultiStyle? = null
        if (extras != null) {
            // Missing keys become "", so MultiStyle always gets non-null strings; with null
            // extras, multiStyle stays null.
            val pic = if (extras["pic"] == null) "" else extras["pic"] ?: ""
            val bigPic = if (extras["big_pic"] == null) "" else extras["big_pic"] ?: ""
            val btnText = if (extras["btn_text"] == null) "" else extras["btn_text"] ?: ""
            multiStyle = PushMessage.MultiStyle(pic, bigPic, btnText)
        }
        var builder = PushMessage.newBuilder(extras)
        builder.setMultiStyle(multiStyle)
        builder.setMsgId(msgId)
        val pushMessage = builder.build()
        if (null != pushMessage){
            PushReporter2.reportPushDismissed(pushMessage)
            // A notification is shown only when extras has an "action" key and the style is in
            // 1..3 inclusive; for example, style 0 or 4 shows nothing.
            if (extras != null && extras["action"] != null){
                val style = pushMessage.style
                if (1 <= style && 3 >= style){
                    // If the multi-style notification cannot be shown, a default notification is
                    // sent instead and the failure is logged.
                    if (!NotificationBuilder.showMultiStyle(pushMessage)){
                        NotificationBuilder.sendDefaultNotification(pushMessage)
                        Logger.error("whs","dealMultiStylePushMessage fail");
                    }
                }
            }
        }
    }
}
