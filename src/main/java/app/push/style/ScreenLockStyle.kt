package app.push.style

import android.content.Context
import app.log.Logger
import com.google.gson.JsonParser
import com.midaza.push.lockscreen.dealScreenPushMsg

/**
 * Push carrying a "screenPush" object: a lock-screen message, shown over the lock screen or cached
 * until the screen goes off (see dealScreenPushMsg).
 */
class ScreenLockStyle : DefaultPushCallback() {
    private val tag = "ScreenLockStyle"

    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, msg: MutableMap<String, String>?) {
        payload ?: return
        val json = try {
            JsonParser.parseString(String(payload, Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            Logger.warn(tag, "screen push body is not a JSON object")
            return
        }
        dealScreenPushMsg(context, channelInfo, msgId, json)
    }
}
