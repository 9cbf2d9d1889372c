package app.push.style

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import app.log.Logger
import app.push.manager.PushDelegate
import app.push.report2.NotificationBuilder
import app.push.report2.PushReporter2
import app.stats.StatsReporter
import com.melvirex.vfly.bean.PushMessage
import com.google.gson.JsonParser
import tv.athena.util.RuntimeInfo

/**
 * Push of biz_type "material_pic_push": reminds the user of their own work, showing the newest image
 * they made in the template editor (PushConfig.getMaterialConfig) as the notification's picture.
 */
class MaterialPicStyle : DefaultPushCallback() {
    private val tag = "MaterialPicStyle"

    override fun handleIntent(intent: Intent): Boolean = openPushAction(tag, intent)

    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {
        StatsReporter.getInstance().report("OnNotificationClicked", tag)
    }

    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, msg: MutableMap<String, String>?) {
        payload ?: return
        // Newest edited image first; none leaves the default picture.
        val picture = PushDelegate.getMaterialConfig()?.getMaterialEditImages()
            ?.filter { it.exists() }
            ?.maxByOrNull { it.lastModified() }
            ?.absolutePath
        showPicturePush(tag, msgId, String(payload, Charsets.UTF_8), channelInfo, picture)
    }
}

/**
 * Shows a push body as a small-picture notification with [picture] (a file path or URL; null gives the
 * default art), reporting it shown the way the other styles do.
 */
internal fun showPicturePush(tag: String, msgId: Long, body: String, channelType: String?, picture: String?) {
    Logger.info(tag, "onPushMessageReceived msgBody = $body")
    val json = try {
        JsonParser.parseString(body).asJsonObject
    } catch (e: Exception) {
        null
    } ?: return
    val params = NotificationBuilder.parsePayloadMap(json)
    json.entrySet().forEach { (key, value) ->
        if (!params.containsKey(key) && value.isJsonPrimitive) params[key] = value.asString
    }
    // Small picture style unless the push names another.
    if (params["style"].isNullOrEmpty()) {
        params["style"] = "1"
    }
    val message = PushMessage.newBuilder(params)
        .setMsgId(msgId)
        .setChannelType(channelType)
        .setMultiStyle(PushMessage.MultiStyle(picture ?: "", "", ""))
        .build()
    PushReporter2.reportPushDismissed(message)
    if (TextUtils.isEmpty(message.action)) {
        return
    }
    if (NotificationManagerCompat.from(RuntimeInfo.getAppContext()).areNotificationsEnabled()) {
        PushReporter2.reportPushShown(message)
    }
    if (!NotificationBuilder.showMultiStyle(message)) {
        NotificationBuilder.sendDefaultNotification(message)
    }
}

/** The click path of a picture push opened through the app's launch intent: opens its action. */
internal fun openPushAction(tag: String, intent: Intent): Boolean {
    val bundle: Bundle = intent.extras ?: return false
    val params = HashMap<String, String>()
    for (key in bundle.keySet()) {
        bundle.get(key)?.let { params[key] = it.toString() }
    }
    params["from"] = "1"
    val message = PushMessage.newBuilder(params).build()
    val action = message.action
    if (TextUtils.isEmpty(action)) {
        Logger.warn(tag, "onClickNotification: no action")
        return false
    }
    PushReporter2.reportPushReceived(message)
    PushDelegate.getActionConfig()?.onAction(NotificationBuilder.appendPushTag(action))
    return true
}
