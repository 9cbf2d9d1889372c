/*
 * Builds PushMessage objects from flat key/value data rather than JSON. handleIntent copies every
 * intent extra into a string map and dispatches the action URL. onPushMessageReceived turns the
 * SDK's message map into a default notification. Both copy vflyTitle and vflyDesc into the title
 * and desc keys and mark where the message came from with from set to 1 for an intent and 2 for a
 * received message.
 */
package app.push.style

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import com.melvirex.vfly.bean.PushMessage
import tv.athena.klog.api.KLog

public class VflyStyleCallback : DefaultPushCallback() {
    override fun handleIntent(intent: Intent): Boolean {
        // Rewrites channelId as an Int (-1 when absent or stored as another type) and sets from to
        // 1 on the intent itself, so both values are among the extras copied below.
        intent.putExtra("channelId", intent.getIntExtra("channelId", -1))
        intent.putExtra("from", 1)

        if (intent.extras != null) {
            val map = HashMap<String, String>()
            // Every extra with a non-null value is stringified into the map; null values are
            // skipped.
            for (key in intent.extras!!.keySet()) {
                val value = getBundleValue(intent.extras!!, key)
                if (value != null) {
                    map[key] = value
                }
            }
            // Missing vflyTitle or vflyDesc extras give empty strings, replacing any title or desc
            // extras copied above.
            map["title"] = intent.getStringExtra("vflyTitle") ?: ""
            map["desc"] = intent.getStringExtra("vflyDesc") ?: ""

            val builder = PushMessage.newBuilder(map)
            builder.setTime(0)
            builder.setFrom(1)

            builder.setChannelType("FCM")

            val message = builder.build()
            val url = message.action

            // A null or empty action logs a warning and falls through to return false.
            if(!TextUtils.isEmpty(url)){
                KLog.i("whs",
                        "onClickNotification channel=%s action=%s"
                        , "fcm", url);

                PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(url))
                return true
            }else {
                KLog.w("whs", "onClickNotification title=%s 跳转地址为空"
                    , "fcm")
            }

        }
        return false
    }

    fun getBundleValue(bundle: Bundle, key: String): String? {
        val value = bundle.get(key) ?: return null
        // Non-string values use toString(), so an Int extra 5 becomes "5".
        return if (value is String) value else value.toString()
    }

    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, msg: MutableMap<String, String>?) {
        // Only maps with an action key are processed, and the SDK's map is modified in place.
        if(msg != null && msg["action"] != null){
            msg["title"] = msg["vflyTitle"] ?: ""
            msg["desc"] = msg["vflyDesc"] ?: ""
            // The map entry and setFrom(2) both mark the message as coming from a received push.
            msg["from"] = "2"

            val builder = PushMessage.newBuilder(msg)
            builder.setTime(0)
            builder.setPushId(0)
            builder.setFrom(2)

            val message = builder.build()
            if(message != null){
                NotificationBuilder.sendDefaultNotification(message)
            }
        }
    }
}
