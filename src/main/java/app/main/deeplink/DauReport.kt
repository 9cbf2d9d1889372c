/*
 * Reports daily-active-user events for app launches, at most once per calendar day.
 * reportDauDelayed waits two seconds and checks the stored date through isDauReportedToday. It
 * then sends a share or calendar tag event and a push DAU event, and stores today's date with
 * markDauReported so that later calls on the same day stop at the check. The push event goes out
 * twice: as JSON through reportEvent and as a map through StatsReporter.
 */
package app.main.deeplink

import android.content.Intent
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.R
import com.ai.fly.base.service.ReportService
import com.ai.fly.biz.material.edit.SystemSendToHelper
import com.google.gson.Gson
import com.melvirex.vfly.PushService
import app.common.util.thread.ThreadUtils
import app.common.util.PrefsUtil
import app.stats.StatsReporter
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.log.Logger
import tv.athena.core.axis.Axis

fun isDauReportedToday(): Boolean {
    // Dates are compared as yyyyMMdd strings in the default time zone, so the day rolls over at
    // local midnight; Locale.US keeps the digits ASCII so stored and fresh strings match.
    val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    val dateStr = simpleDateFormat.format(Date())
    val lastDate = PrefsUtil.getString(R.string.pre_key_report_push_dau_date)

    return dateStr == lastDate
}

/**
 * Keeps only the part after the first '&' once the push markers are removed, e.g.
 * "action=open&action_tag=push&id=5" becomes "open&id=5" and then "id=5"; with no '&', or one at
 * the very end, the stripped string is returned whole, and null stays null.
 */
fun stripPushAction(action: String?): String? {
    var action = action

    if (action == null) {
        return action
    }

    action = action.replace("&action_tag=push", "").replace("action=", "")

    var index = action.indexOf("&")
    val length = action.length
    if (index >= 0 && index + 1 < length) {
        action = action.substring(index + 1, length)
    }

    return action
}

fun Intent?.reportDauDelayed() {
    ThreadUtils.runDelayed(Runnable {
        if (isDauReportedToday()) {
            Logger.info("DauDateUtils", "同一天:true")
            return@Runnable
        }

        reportCalendarTag(this)

        reportPushDau(this)

        markDauReported()
    }, 2000)
}

private fun reportCalendarTag(intent: Intent?) {
    val action = intent?.getStringExtra("action")

    val hasCalendarTag =
        action != null && Axis.getService(CalendarService::class.java)?.hasIndiaFestivalReminderTag(action) == true
    Logger.info(
        "DauDateUtils",
        "action = " + action + "，hasCalendarTag:" + hasCalendarTag
    )

    var params: SystemSendToHelper.SendToParams? = null
    intent?.let { params = SystemSendToHelper.parseSendToParams(it) }

    val reportMap = HashMap<String, String>()
    // A share intent wins over a calendar tag: key1 is "2" whenever share params parse, and "1"
    // only for a calendar tag alone; with neither, nothing is reported.
    if (params != null) {
        reportMap["key1"] = "2" //第三方分享,不管是否有日历tag，都上报
    } else if (hasCalendarTag) {
        reportMap["key1"] = "1" //日历tag
    }

    if (hasCalendarTag || params != null) {
        Logger.info(
            "DauDateUtils",
            "action = " + action + "，hasCalendarTag:" + hasCalendarTag + "," + "第三方分享：" + (params != null)
        )

        StatsReporter.getInstance().report("10001", "0001", reportMap)
    }
}

private fun reportPushDau(intent: Intent?) {
    val action = intent?.getStringExtra("action")

    // When PushService is present its check decides, and a null action falls through to the
    // fallback and yields false; without the service, the raw action is searched for
    // "action_tag=push".
    val hasPushTag = Axis.getService(PushService::class.java)?.let {
        action?.let { action -> it.actionHasPushTag(action) }
    } ?: run {
        action?.contains("action_tag=push") ?: false
    }

    val reportMap = HashMap<String, String>()
    reportMap["action"] = stripPushAction(action) ?: ""
    reportMap["hasPushTag"] = if (hasPushTag) "Yes" else "No"
    val jsonStr = Gson().toJson(reportMap) ?: ""
    Logger.info("DauDateUtils","push dau jsonStr = $jsonStr")
    reportEvent("pushDau", jsonStr)
    StatsReporter.getInstance().report("ReportPushDAUEvent", "", reportMap)
}

fun markDauReported() {
    val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    val dateStr = simpleDateFormat.format(Date())
    PrefsUtil.putString(R.string.pre_key_report_push_dau_date, dateStr)
}

fun reportEvent(key: String, content: String) {
    // Without a ReportService the event is silently dropped; the request runs on the io scheduler,
    // and errors go to ErrorLogger instead of RxJava's global error handler.
    val reportService = Axis.getService(ReportService::class.java) ?: return
    val flowable = reportService.reportEvent(key, content)
    flowable?.subscribeOn(Schedulers.io())?.subscribe(object : Consumer<Int> {
        override fun accept(resultCode: Int) {
            Logger.debug("DauDateUtils", "wupReport result code:$resultCode, key:$key, content:$content")
        }
    }, ErrorLogger.INSTANCE)
}
