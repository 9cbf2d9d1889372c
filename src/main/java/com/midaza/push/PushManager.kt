/*
 * Sets up and drives the YYPush client. init configures logging, option flags, template icons and
 * the account sync period, and starts the push service only in the main process, while
 * notification channels are created in every process that calls it with a non-null context.
 * bindAccount and unbindAccount keep the account saved in VendorTokenCleaner in step with YYPush,
 * so that an unbind without a token can fall back to the saved one. Incoming push intents and
 * YYPush itself share the single processorDispatcher. reportTokenToVFly calls VendorList.report
 * for three vendor names on a task set to run on IO.
 */
package com.midaza.push

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Pair
import app.push3.PushTokenCallback
import app.push.manager.PushDelegate
import app.push.core.report2.VendorList
import app.push.report2.VendorTokenCleaner
import app.push.style.PushIntentHandler
import push.config.PushConfig
import com.dralavo.commonutil.system.RuntimeContext
import com.midaza.push.processor.PushMsgProcessorDispatcher
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.core.OptionConfig
import com.yy.pushsvc.core.log.ILogHandler
import com.yy.pushsvc.services.report.PushReporter
import com.yy.pushsvc.template.IImgFailCallback
import com.yy.pushsvc.template.TemplateConfig
import app.log.Logger
import tv.athena.util.coroutines.CoroutinesHelper
import tv.athena.util.taskexecutor.CoroutinesTask

object PushManager {

    /**
     * init registers this instance with YYPush and dispatchIntent uses it too, so both paths reach
     * the same handler.
     */
    val processorDispatcher: PushIntentHandler = PushMsgProcessorDispatcher()

    fun bindAccount(uid: String) {
        // The uid is saved before binding so that unbindAccount, called with no token, can unbind
        // it later.
        VendorTokenCleaner.saveBindAccount(uid)
        YYPush.getInstace().bindAccount(uid, 2, "")
    }


    /**
     * Registers three channels of default, high and max importance, with ids and names taken from
     * string resources. Below API 26 it does nothing. Re-creating a channel with an existing id
     * does not add a second channel.
     */
    @SuppressLint("WrongConstant")
    fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            var channel = NotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)

            val channelId = context.getString(R.string.high_notification_channel_id)
            val channelName = context.getString(R.string.high_notification_channel_name)
            channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

            notificationManager.createNotificationChannel(channel)

            // Max-importance channel with lights and vibration
            val maxChannelID = context.getString(R.string.max_notification_channel_id)
            channel = NotificationChannel(maxChannelID, context.getString(R.string.max_notification_channel_name), NotificationManager.IMPORTANCE_MAX)
            channel.enableLights(true)
            channel.enableVibration(true)
            // VISIBILITY_PRIVATE shows the notification on the lock screen but hides its content
            // there.
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.importance = NotificationManager.IMPORTANCE_MAX
            channel.setShowBadge(true)
            notificationManager.createNotificationChannel(channel)


        }
    }


    /**
     * A null context returns before any setup is done. The log dir falls back to the cache dir
     * when config or its save path is null. The option flags built here take effect only inside
     * the main-process branch, through setOptionConfig.
     */
    fun init(context: Context?, config: PushConfig?) {
        if (context == null) {
            Logger.warn("PushManager", "VFlyYYPushManager context is NULL !")
            return
        }
        YYPush.getInstace().setLogHandler(RuntimeContext.getContext(), ILogHandler { msg ->
            Logger.info("PushManager", msg)
        })
        YYPush.getInstace().setLogDir(config?.getFileSavePath() ?: context.cacheDir?.absolutePath)

        val optBuilder = OptionConfig.Builder()
        optBuilder.setOptTestModle(false)
            .setOptInnerOnShow(false)
            .setOptEnableTemplate(true)
            .setOptEnableOutline(false)


        // Ext reporting is only ever switched on here, never explicitly off, so when it is
        // disabled the builder keeps its default.
        val exits = VendorTokenCleaner.isExtReportEnabled()
        Logger.warn("PushManager", "setOptEnableExtReport = " + exits)

        if (exits) {
            optBuilder.setOptEnableExtReport(true)
        }

        if (isMainProcess(context.applicationContext as Application)) {
            VendorTokenCleaner.init(context.applicationContext as Application)
            Logger.debug("PushManager", "main process init")
            val testIp: String? = null // the app's push config names no test server
            if (!TextUtils.isEmpty(testIp)) {
                optBuilder.setOptTestModle(true)
                Logger.info("PushManager", " main process init setPushTestEnvIp $testIp")
            }
            // Both icons default to 0 when config is null.
            Logger.info("PushManager", " large icon : ${config?.getLargeIcon() ?: 0},small icon:${config?.getNotificationIcon() ?: 0}")
            // The image-failure callback returns R.drawable.push_bg whatever its two arguments
            // are.
            YYPush.getInstace().setTemplateConfig(TemplateConfig()
                .setNofiticationIcon(
                    config?.getNotificationIcon() ?: 0,
                    config?.getLargeIcon() ?: 0
                )
                .setImgFailCallback(IImgFailCallback { _, _ -> R.drawable.push_bg }))

            val clientId = PushDelegate.getAppStateConfig()

            // A positive background interval is used as is. Zero, a negative value or a missing
            // config falls back to 300 when the app state config reports enabled, and to 86400
            // otherwise. For example, an interval of 0 with isEnabled true gives 300, and no
            // config at all gives 86400.
            var refreshTime = clientId?.getBackgroundInterval() ?: 0
            if (refreshTime <= 0) {
                refreshTime = if (PushDelegate.getAppStateConfig()?.isEnabled() == true) {
                    300
                } else {
                    86400
                }
            }
            YYPush.getInstace().setAccountSyncPeriod(refreshTime)
            PushReporter.getInstance().setCloseWellato(true)
            YYPush.getInstace().setOptionConfig(optBuilder.build())
            // init runs last, so the option config, template config and sync period are already
            // set when it starts.
            YYPush.getInstace().init(context.applicationContext, PushTokenCallback(), processorDispatcher)
        }
        createNotificationChannels(context)
    }


    /**
     * Looks for this pid among the running app processes and compares that entry's process name
     * with the package name. A missing pid gives false, and so does any exception, including a
     * null process list throwing inside the try.
     */
    fun isMainProcess(application: Application): Boolean {
        try {
            val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            val mainProcess = application.packageName
            val pid = android.os.Process.myPid()
            for (info in processInfos) {
                if (info.pid == pid) {
                    if (mainProcess == info.processName) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * The pair holds the small (notification) icon first and the large icon second.
     */
    fun getIdPair(): Pair<Int, Int> {
        // Both icons come from PushDelegate, not from the PushConfig passed to init.
        return android.util.Pair(PushDelegate.getNotificationIcon(), PushDelegate.getLargeIcon())
    }

    /** Small and large notification icons (same as [getIdPair]). */
    fun notificationIcon(): Pair<Int, Int> = getIdPair()

    fun dispatchIntent(intent: Intent): Boolean {
        // Returns whatever the shared dispatcher reports for the intent.
        return processorDispatcher.handleIntent(intent)
    }

    fun reportTokenToVFly() {
        val task = CoroutinesHelper.newTask {
            VendorList().let {
                // The three vendors are reported one after another, in the order FCM, HUAWEI,
                // Xiaomi.
                it.report("FCM")
                it.report("HUAWEI")
                it.report("Xiaomi")
            }
        }
        // The task is assigned to the IO dispatcher before run starts it.
        task.runOn(CoroutinesTask.IO)
        task.run()
    }


    /**
     * @param token 用户ID
     */
    fun unbindAccount(token: String?) {

        // A null or empty token falls back to the account saved by bindAccount. If no account is
        // saved, no unbind call is made.
        if (TextUtils.isEmpty(token)) {
            val originToken = VendorTokenCleaner.getBindAccount()
            if (originToken != null) {
                YYPush.getInstace().unBindAccount(originToken)
            }

        } else {
            YYPush.getInstace().unBindAccount(token)
        }

        // The saved account is cleared whichever branch ran, even when no unbind call was made.
        VendorTokenCleaner.saveBindAccount("")

    }

}
