/*
 * Routes the push client's show and click statistics to top-level report functions, one function
 * per event.
 */
package app.reserved

import app.push.report.reportPushClicked
import app.push.report.reportPushDisplayStatus
import app.push.report.reportScreenPushClicked
import app.push.report.reportWhsScreenPushStatus
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg
import push.config.PushStatsReporter

class PushMessageHandler : PushStatsReporter {
    override fun reportPushShow(pushMessage: PushMessage) {
        // The normal push message is passed as an argument, unlike the screen-push events below.
        reportPushDisplayStatus(pushMessage)
    }

    override fun reportPushClick(pushMessage: PushMessage) {
        reportPushClicked(pushMessage)
    }

    /**
     * A null msg is passed on unchanged as the receiver of the nullable extension function.
     */
    override fun reportScreenPushShow(msg: ScreenPushMsg?) {
        msg.reportWhsScreenPushStatus()
    }

    override fun reportScreenPushClick(msg: ScreenPushMsg?) {
        msg.reportScreenPushClicked()
    }
}
