/*
 * Acts as the app's PushConfig, returning fixed keys, icons and paths and handing out one instance
 * of each sub-config. Each sub-config getter creates its implementation on first call, keeps it in
 * a private field and returns that same object afterwards. State kept inside a sub-config, such as
 * the Retrofit API cached by PushTokenBinder, therefore lives as long as this provider. The
 * context and cache path are read from RuntimeInfo on every call rather than stored.
 */
package app.reserved

import android.content.Context
import com.ai.fly.push.R
import push.config.PushActionConfig
import push.config.PushAppStateConfig
import push.config.PushConfig
import push.config.PushLogReportConfig
import push.config.PushMaterialConfig
import push.config.PushProcessorConfig
import push.config.PushStatsReporter
import push.config.PushTokenBindConfig
import push.config.PushUserProfileConfig
import tv.athena.util.RuntimeInfo

class PushConfigProvider : PushConfig {
    /**
     * Returns null, so no app key is supplied from here.
     */
    override fun getAppKey(): String? = null

    //默认文件保存路径用cache目录
    override fun getFileSavePath(): String? = RuntimeInfo.getAppContext().cacheDir.absolutePath

    /**
     * This and the cache path require RuntimeInfo.getAppContext() to be set before the push client
     * first asks for them.
     */
    override fun getContext(): Context? = RuntimeInfo.getAppContext()

    /**
     * The launcher drawable serves as both the app icon and the large icon.
     */
    override fun getAppIcon(): Int = R.drawable.push_ic_launcher

    override fun getLargeIcon(): Int = R.drawable.push_ic_launcher

    override fun getNotificationIcon(): Int = R.drawable.notification_logo

    /**
     * Push is always reported enabled; PushBackgroundConfig.isEnabled is a separate flag and
     * returns false.
     */
    override fun isPushEnabled(): Boolean = true

    //日志上报
    private var reportLogConfig: PushLogReportConfig? = null

    /**
     * Creates LogReportConfig on the first call and returns the same object on later calls.
     */
    override fun getLogReportConfig(): PushLogReportConfig? {
        if (reportLogConfig == null) {
            reportLogConfig = LogReportConfig()
        }
        return reportLogConfig
    }

    private var userProfileProvider: PushUserProfileConfig? = null

    override fun getUserProfileConfig(): PushUserProfileConfig? {
        if (userProfileProvider == null) {
            userProfileProvider = UserProfileProvider()
        }
        return userProfileProvider
    }

    //push消息动作
    private var actionHandler: PushActionConfig? = null

    /**
     * The return type is non-null, so the field is forced with !!; it is assigned just above
     * whenever it was null.
     */
    override fun getActionConfig(): PushActionConfig {
        if (actionHandler == null) {
            actionHandler = PushActionJumpHandler()
        }
        return actionHandler!!
    }

    //push 消息处理/监听
    private var notificationProcessor: PushProcessorConfig? = null

    override fun getProcessorConfig(): PushProcessorConfig {
        if (notificationProcessor == null) {
            notificationProcessor = PushDefaultProcessor()
        }
        return notificationProcessor!!
    }

    //后台状态监听
    private var appStateConfig: PushAppStateConfig? = null

    override fun getAppStateConfig(): PushAppStateConfig {
        if (appStateConfig == null) {
            appStateConfig = PushBackgroundConfig()
        }
        return appStateConfig!!
    }

    //素材编辑图片
    private var materialProvider: PushMaterialConfig? = null

    override fun getMaterialConfig(): PushMaterialConfig {
        if (materialProvider == null) {
            materialProvider = MaterialEditImageProvider()
        }
        return materialProvider!!
    }

    //推送 token 绑定
    private var tokenBinder: PushTokenBindConfig? = null

    /**
     * Reusing one PushTokenBinder keeps its cached bind API, so the Retrofit service is created
     * once per provider.
     */
    override fun getTokenBindConfig(): PushTokenBindConfig {
        if (tokenBinder == null) {
            tokenBinder = PushTokenBinder()
        }
        return tokenBinder!!
    }

    //推送统计监听
    private var messageHandler: PushStatsReporter? = null

    /**
     * Returns the PushMessageHandler that forwards show and click events to the report functions.
     */
    override fun getStatsReporter(): PushStatsReporter {
        if (messageHandler == null) {
            messageHandler = PushMessageHandler()
        }
        return messageHandler!!
    }

}
