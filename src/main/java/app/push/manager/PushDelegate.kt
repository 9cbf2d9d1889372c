package app.push.manager

import android.content.Context
import com.dralavo.commonutil.system.RuntimeContext
import app.sdk.push.env.AppInfo
import app.sdk.push.env.DeviceInfo
import app.sdk.push.env.LoginInfo
import app.sdk.push.env.Network
import app.sdk.push.env.PushActionHandler
import app.sdk.push.env.PushEnvironment
import app.sdk.push.env.PushStatsReporter
import app.sdk.push.env.Settings
import app.sdk.push.env.UserInfo

/**
 * Forwards every call to the environment passed to [setEnvironment].
 */
object PushDelegate : PushEnvironment {

    /**
     * Stays null until setEnvironment is called. Until then every getter returns 0, false or null.
     */
    private var delegate: PushEnvironment? = null

    fun setEnvironment(environment: PushEnvironment?) {
        // The environment's context is handed to RuntimeContext before the delegate is replaced. A
        // null environment passes a null context and resets every getter to its fallback.
        RuntimeContext.init(environment?.context)
        delegate = environment
    }

    override fun getAppId(): Int = delegate?.appId ?: 0

    override fun getPlatformId(): Int = delegate?.platformId ?: 0

    override fun getContext(): Context? = delegate?.context

    override fun getAppInfo(): AppInfo? = delegate?.appInfo

    override fun getDeviceInfo(): DeviceInfo? = delegate?.deviceInfo

    override fun getDeviceId(): String? = delegate?.deviceId

    override fun getLoginInfo(): LoginInfo? = delegate?.loginInfo

    override fun getChannel(): String? = delegate?.channel

    override fun getImageLoader(): PushActionHandler? = delegate?.imageLoader

    override fun isDebug(): Boolean = delegate?.isDebug ?: false

    override fun getSettings(): Settings? = delegate?.settings

    override fun getNetwork(): Network? = delegate?.network

    override fun getLanguageId(): Int = delegate?.languageId ?: 0

    override fun getUserInfo(): UserInfo? = delegate?.userInfo

    override fun getPushConfig(): PushStatsReporter? = delegate?.pushConfig
}
