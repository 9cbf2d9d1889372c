/*
 * Handles a profile push whose picture is the user profile's avatar; showing it and opening its
 * action go through the shared showPicturePush and openPushAction helpers, and a click also sends
 * a stats event.
 */
package app.push.style

import android.content.Context
import android.content.Intent
import app.push.manager.PushDelegate
import app.stats.StatsReporter

/**
 * Push of biz_type "profile_push": shows the signed-in user's own avatar (PushConfig.getUserProfileConfig)
 * as the notification's picture.
 */
class MaterialProfileStyle : DefaultPushCallback() {
    private val tag = "MaterialProfileStyle"

    override fun handleIntent(intent: Intent): Boolean = openPushAction(tag, intent)

    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, code: Int) {
        StatsReporter.getInstance().report("OnNotificationClicked", tag)
    }

    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelInfo: String?, context: Context?, msg: MutableMap<String, String>?) {
        payload ?: return
        val profile = PushDelegate.getUserProfileConfig()?.getSimpleUserProfile()
        // A non-empty local avatar file wins, then the origin URL; with no profile the picture is
        // null and showPicturePush uses its default art.
        val avatar = profile?.avatarLocalPath?.takeIf { it.isNotEmpty() } ?: profile?.avatarOriginUrl
        showPicturePush(tag, msgId, String(payload, Charsets.UTF_8), channelInfo, avatar)
    }
}
