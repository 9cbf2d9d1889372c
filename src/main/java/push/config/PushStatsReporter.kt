package push.config

import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg

/**
 * Told when a push notification or a screen push is shown and when the user opens it, so the app
 * can report the push's statistics.
 */
interface PushStatsReporter {
    fun reportPushShow(pushMessage: PushMessage)

    fun reportPushClick(pushMessage: PushMessage)

    fun reportScreenPushShow(msg: ScreenPushMsg?)

    fun reportScreenPushClick(msg: ScreenPushMsg?)
}
