/*
 * Builds the Adjust production configuration, starts the SDK with Adjust.onCreate, then registers
 * the activity tracker; each call to init registers one more tracker.
 */
package app.attribution

import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel

/**
 * Adjust 归因 SDK 初始化。
 * 负责 SDK 的初始化流程：配置、生命周期注册。
 */
object AdjustInitializer {

    fun init(application: Application) {
        // 1. 初始化 SDK 配置
        val config = AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        config.setLogLevel(LogLevel.VERBOSE)
        config.setSendInBackground(true)
        config.setNeedsCost(true)
        // Attribution updates go to AttributionListener, which reports them through
        // FirebaseTracker.
        config.setOnAttributionChangedListener(AttributionListener)
        Adjust.onCreate(config)

        // 2. 注册生命周期回调
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }
}
