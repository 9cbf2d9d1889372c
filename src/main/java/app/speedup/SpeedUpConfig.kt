/*
 * Caches remote config values for the listed keys in a private SharedPreferences file. When the
 * object is initialised it registers one listener per key; the first value received for a key is
 * written locally and that listener is then removed, so later remote changes are not saved. Values
 * longer than 256 characters are still stored but logged with a warning.
 */
package app.speedup

import android.content.Context
import android.content.SharedPreferences
import app.remoteconfig.RemoteConfigCenter
import com.dralavo.config.callback.ConfigChangeCallback
import app.log.Logger
import lib.util.prefs.PrefsHelper
import tv.athena.util.RuntimeInfo

/**
 * 启动加速配置相关参数
 */
object SpeedUpConfig {

    private val keys = listOf<String>(
        "http2_protocol_config"
    )

    init {
        registerCallbacks()
    }

    private val prefs =
        SpeedUpPrefs(RuntimeInfo.getAppContext().getSharedPreferences("singo_speed_up_config", Context.MODE_PRIVATE))

    private fun registerCallbacks() {
        for (key in keys) {
            RemoteConfigCenter.addListener(key, ConfigKeyCallback(key))
        }
    }

    // 收到一次配置值后写入本地并取消监听
    private class ConfigKeyCallback(val key: String) : ConfigChangeCallback {
        override fun keyChanged(value: String) {
            prefs.putString(key, value)
            RemoteConfigCenter.removeListener(key, this)
        }
    }

    private class SpeedUpPrefs(preferences: SharedPreferences) : PrefsHelper(preferences) {

        /**
         * Stores first, then warns, so oversized values are never rejected.
         */
        override fun putString(key: String, value: String) {
            super.putString(key, value)
            if (value.length > 256) {
                Logger.warn(
                    "AppConfigSpeedUpHelper",
                    "Not Suggest put Too Length Key-Value, may be slowed to read Config! Key: $key"
                )
            }
        }
    }
}
