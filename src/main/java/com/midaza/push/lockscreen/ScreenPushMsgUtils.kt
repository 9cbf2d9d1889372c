/*
 * Routes incoming lock-screen push payloads. dealScreenPushMsg parses the "screenPush" JSON into a
 * ScreenPushMsg, then either opens ScreenPushActivity at once or stores the message in preferences
 * under SCREEN_PUSH_MSG. The choice depends on showType and on keyguard, screen or app-foreground
 * state. showScreenPushMsg later loads a stored message on the IO dispatcher, starts the activity
 * on main and blanks the entry. Only one message is held, so each cache write replaces the
 * previous one. The report helpers send show, click and close events to the push SDK, the app
 * stats reporter and the PushDelegate reporter.
 */
package com.midaza.push.lockscreen

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import app.stats.StatsReporter
import app.common.util.PrefsUtil
import app.push.manager.PushDelegate
import app.log.Logger
import tv.athena.util.coroutines.CoroutinesHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.ScreenPushMsg
import com.yy.pushsvc.YYPush
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * Preference key for the single cached message as JSON; an empty string stands for "nothing
 * cached".
 */
internal const val SCREEN_PUSH_MSG: String = "scr_push_msg"

/**
 * 解析锁屏消息，按锁屏和设备状态直接显示或先缓存
 */
fun dealScreenPushMsg(
    context: Context?,
    channelType: String?,
    msgId: Long,
    jsonObject: JsonObject?
): Boolean {
    // Gson's asJsonObject throws if "screenPush" is present but is not a JSON object; if it is
    // absent, the chain yields null and false is returned.
    val screenPushStr = jsonObject?.get("screenPush")?.asJsonObject
    Logger.info("ScreenPushMsgUtils", "tkm screenPushStr = $screenPushStr")
    // Without a delegate context nothing is parsed and the function returns false.
    PushDelegate.getContext() ?: return false
    screenPushStr?.let {
        // "Locked" means the keyguard is locked or the screen is not interactive; the same test
        // picks the branch for showType 1 below.
        val keyguardManager =
            PushDelegate.getContext()?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        Logger.info(
            "ScreenPushMsgUtils",
            "tkm text: ${if (keyguardManager.isKeyguardLocked || !isScreenOn()) "锁屏了" else "屏幕亮着的"}"
        )
        val pushMsg = Gson().fromJson(it, ScreenPushMsg::class.java)
        // pushId is read from the outer payload, not the screenPush object; when it is missing it
        // becomes 0.
        val pushId = jsonObject?.get("pushId")?.asLong ?: 0L

        pushMsg?.apply {
            this.msgId = msgId
            this.pushId = pushId
            this.channelType = channelType
            // elapsedRealtime counts from boot, so receivedTime can only be compared within the
            // same boot.
            receivedTime = SystemClock.elapsedRealtime()
        }

        // With showType 1 the message is shown at once when locked, or cached while the screen is
        // lit and unlocked. Any showType other than 1 or 2 is dropped, yet true is still returned.
        if (pushMsg != null && pushMsg.showType == 1) {
            if (keyguardManager.isKeyguardLocked || !isScreenOn()) {     //锁屏时
                Logger.info("ScreenPushMsgUtils", "tkm 锁屏了 ")
                startScreenPushActivity(context, pushMsg)
            } else {  //亮屏时
                CoroutinesHelper.launch {
                    cacheScreenPushMsg(pushMsg)
                }.runOn(CoroutinesTask.IO)
                    .run()
            }
        } else if (pushMsg != null && pushMsg.showType == 2) {
            // Only an explicit foreground state shows the message at once; a null app state config
            // makes the comparison false, so the message is cached.
            if (PushDelegate.getAppStateConfig()?.isAppBackground() == false) {
                startScreenPushActivity(context, pushMsg)
            } else {
                CoroutinesHelper.launch {
                    cacheScreenPushMsg(pushMsg)
                }.runOn(CoroutinesTask.IO)
                    .run()
            }
        }
        // True means only that a screenPush object was present, whether the message was shown,
        // cached or ignored.
        return true
    }
    return false
}

internal fun startScreenPushActivity(context: Context?, pushMsg: ScreenPushMsg) {
    // The start is posted to the main dispatcher; a null context skips it without logging.
    CoroutinesHelper.launch {
        context?.let {
            Logger.info("ScreenPushMsgUtils", "tkm ScreenPushActivity.start")
            ScreenPushActivity.start(it, pushMsg)
        }
    }.runOn(CoroutinesTask.MAIN).run()
}

/**
 * 显示缓存的锁屏消息
 */
internal fun showScreenPushMsg(context: Context?) {
    context ?: return
    // The cache is read on IO. It is cleared right after the main-thread start is posted, without
    // waiting for that start to run.
    CoroutinesHelper.launch {
        val pushMsg = loadCachedPushMsg()
        Logger.info("ScreenPushMsgUtils", "pushMsg = $pushMsg")
        if (pushMsg != null) {
            CoroutinesHelper.launch {
                ScreenPushActivity.start(context, pushMsg)
            }.runOn(CoroutinesTask.MAIN).run()

            clearCachedPushMsg()
        }
    }.runOn(CoroutinesTask.IO).run()
}

/**
 * 点击后打点上报类型
 */
internal fun reportPushClick(pushMsg: ScreenPushMsg?) {
    Logger.info(
        "ScreenPushMsgUtils",
        "screen push reportEfoxPushMsgClick channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, " +
            "pushId: ${pushMsg?.pushId}"
    )

    // Without a context the click is only logged; a null message uploads with msgId and pushId set
    // to 0.
    val context = PushDelegate.getContext() ?: return
    YYPush.getInstace().uploadClickEvtToWellato(
        context,
        pushMsg?.channelType,
        pushMsg?.msgId ?: 0,
        pushMsg?.pushId ?: 0
    )
}

internal fun reportPushShow(pushMsg: ScreenPushMsg?) {
    Logger.info(
        "ScreenPushMsgUtils",
        "screen push reportEfoxPushMsgShow channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, " +
            "pushId: ${pushMsg?.pushId}"
    )
    val context = PushDelegate.getContext() ?: return
    YYPush.getInstace().uploadNotificationShowEvtToWellato(
        context,
        pushMsg?.channelType,
        pushMsg?.msgId ?: 0,
        pushMsg?.pushId ?: 0,
        false
    )
}

internal fun reportPushClose(pushMsg: ScreenPushMsg?) {
    // A null message sends nothing, and a null channelType is sent as an empty string.
    pushMsg ?: return
    hashMapOf(
        "msgId" to "${pushMsg.msgId}",
        "pushId" to "${pushMsg.pushId}",
        "channelType" to (pushMsg.channelType ?: "")
    ).let { param ->
        StatsReporter.getInstance().reportWithParams("ScreenPushClose", "", param)
    }
}

internal fun notifyPushHandled(pushMsg: ScreenPushMsg?) {
    // Does nothing when no delegate stats reporter is registered.
    PushDelegate.getStatsReporter()?.reportScreenPushClick(pushMsg)
}

internal fun notifyPushShown(pushMsg: ScreenPushMsg?) {
    PushDelegate.getStatsReporter()?.reportScreenPushShow(pushMsg)
}

/**
 * 缓存推送的锁屏消息
 */
internal fun cacheScreenPushMsg(pushMsg: ScreenPushMsg) {
    // Messages already marked showed are never cached; a write replaces any earlier cached
    // message.
    if (!pushMsg.showed) {
        if (PushDelegate.getContext() != null) {
            PrefsUtil
                .putString(SCREEN_PUSH_MSG, Gson().toJson(pushMsg))
        }
    }
}

/**
 * 读取缓存的锁屏消息
 */
internal fun loadCachedPushMsg(): ScreenPushMsg? {
    // Returns null whenever there is no delegate context, even if preferences hold a message.
    val context = PushDelegate.getContext() ?: return null

    val jsonStr = PrefsUtil.getString(SCREEN_PUSH_MSG, null)

    // Both null and the empty string written by clearCachedPushMsg count as no message; malformed
    // JSON prints a stack trace and yields null.
    if (!TextUtils.isEmpty(jsonStr)) {
        return try {
            Gson().fromJson(jsonStr, ScreenPushMsg::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    return null
}

internal fun clearCachedPushMsg() {
    val context = PushDelegate.getContext() ?: return
    // Clears by writing an empty string rather than removing the key; loadCachedPushMsg treats
    // that value as empty.
    PrefsUtil.putString(SCREEN_PUSH_MSG, "")
}

internal fun isScreenOn(): Boolean {
    // No delegate context counts as screen off.
    val context = PushDelegate.getContext() ?: return false
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    // From API 20, isInteractive is used in place of the deprecated isScreenOn.
    val isSreenOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        powerManager.isInteractive
    } else {
        powerManager.isScreenOn
    }

    Logger.info("ScreenPushMsgUtils", "tkm isSreenOn: $isSreenOn")

    return isSreenOn
}
