package app.push.manager

import android.content.Context
import com.dralavo.commonutil.system.RuntimeContext
import push.config.PushActionConfig
import push.config.PushAppStateConfig
import push.config.PushConfig
import push.config.PushLogReportConfig
import push.config.PushMaterialConfig
import push.config.PushProcessorConfig
import push.config.PushStatsReporter
import push.config.PushTokenBindConfig
import push.config.PushUserProfileConfig

/**
 * Forwards every call to the push config passed to [setEnvironment] (the app's PushConfigProvider).
 */
object PushDelegate {

    /**
     * Stays null until setEnvironment is called. Until then every getter returns 0, false or null.
     */
    private var delegate: PushConfig? = null

    fun setEnvironment(environment: PushConfig?) {
        // The environment's context is handed to RuntimeContext before the delegate is replaced. A
        // null environment passes a null context and resets every getter to its fallback.
        RuntimeContext.init(environment?.getContext())
        delegate = environment
    }

    fun getContext(): Context? = delegate?.getContext()

    /** The app icon, shown as the logo of the large-picture push. */
    fun getAppIcon(): Int = delegate?.getAppIcon() ?: 0

    fun getLargeIcon(): Int = delegate?.getLargeIcon() ?: 0

    fun getNotificationIcon(): Int = delegate?.getNotificationIcon() ?: 0

    fun getFileSavePath(): String? = delegate?.getFileSavePath()

    fun isPushEnabled(): Boolean = delegate?.isPushEnabled() ?: false

    /** Opens a push's action (a deep link) in the app. */
    fun getActionConfig(): PushActionConfig? = delegate?.getActionConfig()

    fun getUserProfileConfig(): PushUserProfileConfig? = delegate?.getUserProfileConfig()

    fun getLogReportConfig(): PushLogReportConfig? = delegate?.getLogReportConfig()

    /** The app's fallback for push events no style handler took. */
    fun getProcessorConfig(): PushProcessorConfig? = delegate?.getProcessorConfig()

    fun getAppStateConfig(): PushAppStateConfig? = delegate?.getAppStateConfig()

    fun getStatsReporter(): PushStatsReporter? = delegate?.getStatsReporter()

    /** The images the user made in the template editor. */
    fun getMaterialConfig(): PushMaterialConfig? = delegate?.getMaterialConfig()

    fun getTokenBindConfig(): PushTokenBindConfig? = delegate?.getTokenBindConfig()
}
