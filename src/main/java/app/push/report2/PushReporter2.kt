/*
 * Reports push notification events for a PushMessage. Two methods hand the message to the stats
 * reporter from PushDelegate and do nothing when that reporter is null. The other two log the
 * channel type, message id and push id, then upload a show or click event through the YYPush
 * singleton with PushDelegate's context.
 */
package app.push.report2

import android.annotation.SuppressLint
import app.push.manager.PushDelegate
import com.melvirex.vfly.bean.PushMessage
import com.yy.pushsvc.YYPush
import app.log.Logger

object PushReporter2 {
    const val LOG_TAG = "reportPushStatus"

    @JvmStatic
    @SuppressLint("CheckResult")
    fun reportPushReceived(pushMessage: PushMessage) {
        PushDelegate.getStatsReporter()?.reportPushClick(pushMessage)
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun reportPushDismissed(pushMessage: PushMessage) {
        PushDelegate.getStatsReporter()?.reportPushShow(pushMessage)
    }

    @JvmStatic
    fun reportPushShown(pushMsg: PushMessage) {
        Logger.info(LOG_TAG, "reportEfoxPushMsgShow channelType: " + pushMsg.channelType + ", msgId: " + pushMsg.msgId + ", pushId: " + pushMsg.pushId)
        // Only the show upload takes the trailing false flag; the click upload passes the same
        // three ids without it.
        YYPush.getInstace().uploadNotificationShowEvtToWellato(
            PushDelegate.getContext(),
            pushMsg.channelType, pushMsg.msgId, pushMsg.pushId, false
        )
    }

    @JvmStatic
    fun reportPushClicked(pushMsg: PushMessage) {
        Logger.info(LOG_TAG, "reportEfoxPushMsgClick channelType: " + pushMsg.channelType + ", msgId: " + pushMsg.msgId + ", pushId: " + pushMsg.pushId)
        YYPush.getInstace().uploadClickEvtToWellato(
            PushDelegate.getContext(),
            pushMsg.channelType, pushMsg.msgId, pushMsg.pushId
        )
    }
}
