/*
 * Reports push-message status (clicked, displayed, not displayed) to ReportService, obtained
 * through Axis, and logs the result. Every entry point rejects a pushId of zero or below with a
 * warning, and returns silently when the service is missing. Each report stream is subscribed on
 * the IO scheduler, and its result or error only reaches the log. PushMessage reports resolve the
 * channel with getPushChannelId, while the ScreenPushMsg extensions look up the channel type
 * directly.
 */
package app.push.report

import android.annotation.SuppressLint
import androidx.core.app.NotificationManagerCompat
import app.core.base.module.proto.type.PushReportType
import app.reserved.PushChannelMapHolder
import com.ai.fly.base.service.ReportService
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

// Push reporting helpers kept in a file-level namespace.
const val logTag = "reportPushStatus"

/**
 * 推送渠道id：消息自带的渠道id优先，否则按渠道类型查表，查不到为 -1
 */
fun getPushChannelId(message: PushMessage): Int {
    val channelId = message.channelId
    // A positive id on the message wins. With channelId 0, a mapped channelType returns its mapped
    // id, and an unmapped type returns -1.
    if (channelId > 0) {
        return channelId
    }
    return PushChannelMapHolder.channelIdMap[message.channelType] ?: -1
}

/**
 * 上报推送点击消息状态 E_PUSH_CLICKED
 */
@SuppressLint("CheckResult")
fun reportPushClicked(pushMessage: PushMessage) {
    if (pushMessage.pushId <= 0) {
        KLog.w(logTag, "reportPushStatus 非法消息id %d", pushMessage.pushId)
        return
    }
    reportPushStatus(pushMessage, PushReportType.E_PUSH_CLICKED)
}

/**
 * 上报推送展示消息状态，通知权限关闭时上报未展示
 */
@SuppressLint("CheckResult")
fun reportPushDisplayStatus(pushMessage: PushMessage) {
    val pushId = pushMessage.pushId
    if (pushId <= 0) {
        KLog.w(logTag, "reportPushStatus 非法消息id %d", pushId)
        return
    }
    // Permission is read when the report is sent, so a message is reported as not displayed
    // whenever notifications are currently off.
    val notificationsEnabled = NotificationManagerCompat.from(RuntimeInfo.getAppContext()).areNotificationsEnabled()
    val reportType = if (notificationsEnabled) {
        PushReportType.E_PUSH_DISPLAYED
    } else {
        PushReportType.E_PUSH_NOT_DISPLAYED
    }
    reportPushStatus(pushMessage, reportType)
}

/**
 * 上报推送消息状态
 */
@SuppressLint("CheckResult")
fun reportPushStatus(pushMessage: PushMessage, reportType: PushReportType) {
    val pushId = pushMessage.pushId
    if (pushId <= 0) {
        KLog.w(logTag, "reportPushStatus 非法消息id %d", pushId)
        return
    }
    // Without a registered service, nothing is sent and nothing is logged.
    val reportService = Axis.getService(ReportService::class.java) ?: return
    // A null stream skips subscription through the safe calls. The subscription handle is
    // discarded, which is why CheckResult is suppressed.
    reportService.reportPushStatus(pushMessage.pushId, getPushChannelId(pushMessage), reportType)
        ?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())
        ?.subscribe({ r ->
            KLog.i(logTag, "上报推送消息状态 id=%d reportType=%d result=%d", pushMessage.pushId, reportType.value, r)
        }) { t ->
            KLog.e(logTag, "上报推送消息状态失败:" + t.toString())
        }
}

/**
 * Reports a click for a screen push message and, unlike reportPushClicked, accepts a null
 * receiver.
 */
@SuppressLint("CheckResult")
fun ScreenPushMsg?.reportScreenPushClicked() {
    // A null receiver counts as pushId 0 and is rejected here, so the later this?. accesses never
    // see null.
    if ((this?.pushId ?: 0L) <= 0L) {
        KLog.w(logTag, "reportPushStatus 非法消息id %d", this?.pushId ?: 0L)
        return
    }
    val reportService = Axis.getService(ReportService::class.java) ?: return
    // Only the channel-type lookup is used here, giving -1 when the type is unmapped.
    val channelId = PushChannelMapHolder.channelIdMap[this?.channelType] ?: -1
    reportService.reportPushStatus(this?.pushId ?: 0L, channelId, PushReportType.E_PUSH_CLICKED)
        ?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())
        ?.subscribe({ r ->
            KLog.i(
                logTag,
                "上报推送消息状态 id=%d reportType=%d result=%d ${this?.pushId} ${PushReportType.E_PUSH_CLICKED.value} $r"
            )
        }) { t ->
            KLog.e(logTag, "上报推送消息状态失败")
        }
}

/**
 * Follows the same flow as reportScreenPushClicked but reports displayed, without checking
 * notification permission.
 */
@SuppressLint("CheckResult")
fun ScreenPushMsg?.reportWhsScreenPushStatus() {
    if ((this?.pushId ?: 0L) <= 0L) {
        KLog.w(logTag, "reportPushStatus 非法消息id %d", this?.pushId ?: 0L)
        return
    }
    val reportService = Axis.getService(ReportService::class.java) ?: return
    val channelId = PushChannelMapHolder.channelIdMap[this?.channelType] ?: -1
    reportService.reportPushStatus(this?.pushId ?: 0L, channelId, PushReportType.E_PUSH_DISPLAYED)
        ?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())
        ?.subscribe({ r ->
            KLog.i(
                logTag,
                "whs 上报推送消息状态 id=%d reportType=%d result=%d ${this?.pushId} ${PushReportType.E_PUSH_DISPLAYED.value} $r"
            )
        }) { t ->
            KLog.e(logTag, "whs 上报推送消息状态失败")
        }
}
