package push.config

import android.content.Context

/**
 * What the app hands the push module at start-up (PushService.initPush): identity, icons, where
 * files go, and the app-side handlers the push module calls back into.
 */
interface PushConfig {
    fun getAppKey(): String?

    fun getFileSavePath(): String?

    fun getContext(): Context?

    fun getAppIcon(): Int

    fun getLargeIcon(): Int

    fun getNotificationIcon(): Int

    fun isPushEnabled(): Boolean

    fun getLogReportConfig(): PushLogReportConfig?

    fun getUserProfileConfig(): PushUserProfileConfig?

    fun getActionConfig(): PushActionConfig

    fun getProcessorConfig(): PushProcessorConfig

    fun getAppStateConfig(): PushAppStateConfig

    fun getMaterialConfig(): PushMaterialConfig

    fun getTokenBindConfig(): PushTokenBindConfig

    fun getStatsReporter(): PushStatsReporter
}
