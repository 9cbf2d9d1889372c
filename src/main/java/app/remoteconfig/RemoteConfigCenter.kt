/*
 * Wraps Firebase Remote Config. init fetches and activates values at most once per interval,
 * persisting the fetch time in ConfigPrefs, and otherwise reuses the cached values. Either way,
 * registered listeners are notified per key with that key's current string. Getters read the
 * active values and fall back to defaults when a value is empty or cannot be parsed.
 */
package app.remoteconfig

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.env.EnvConfig
import app.prefs.ConfigPrefs
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.dralavo.config.callback.ConfigChangeCallback
import app.log.Logger
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

/**
 * 远程化配置管理
 *
 */
object RemoteConfigCenter {

    private var firebaseConfig: FirebaseRemoteConfig? = null
    private val gson = Gson()
    /**
     * Milliseconds of the last fetch start; init raises it to the persisted value so the interval
     * survives restarts.
     */
    private var lastFetchTime = 0L
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Callbacks grouped by config key; changes to the lists happen under the class lock.
     */
    private var listenerMap: MutableMap<String, MutableList<ConfigChangeCallback>> = ConcurrentHashMap<String, MutableList<ConfigChangeCallback>>()

    //网络请求返回
    private object FetchCompleteListener : OnCompleteListener<Boolean> {
        override fun onComplete(task: Task<Boolean>) {
            Logger.info("RemoteConfigCenter", "fetchAndActivate successful: " + task.isSuccessful)
            // Runs whether or not the fetch succeeded, so on failure listeners still get the
            // previously active values.
            notifyCallbacks()
        }
    }

    /**
     * 初始化
     */
    fun init(initConfig: EnvConfig) {
        ConfigPrefs.init(initConfig.getContext())
        firebaseConfig = FirebaseRemoteConfig.getInstance()
        lastFetchTime = max(ConfigPrefs.getLastFetchTime(), lastFetchTime)
        val currentTimeMillis: Long = System.currentTimeMillis()

        //此处保持一个小时的间隔，防止启动时频繁触发网络请求开销
        val buildTime: Long =
                if (!initConfig.isDebug() && initConfig.getBuildTime() < 3600000L) 3600000L else initConfig.getBuildTime()

        // Example: with buildTime 3600000 and the last fetch 600000 ms ago, the difference lies in
        // 0..3599999, so the cache is used. A negative difference from a clock change, or a debug
        // buildTime of zero giving an empty range, forces a fetch.
        if ((currentTimeMillis - lastFetchTime in 0..(buildTime - 1))) {
            Logger.info("RemoteConfigCenter", "时间间隔小，采用上次缓存")
            //采用上次缓存
            notifyCallbacks()
            return
        }

        try {
            if (initConfig.isDebug()) {
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(60 * 12) // 测试环境为了方便配置生效，使用12分钟的拉取间隔
                        .build()
                firebaseConfig?.setConfigSettingsAsync(configSettings)
            }
            // The time is recorded before the fetch starts, so a failed fetch still delays the
            // next attempt by the full interval.
            lastFetchTime = currentTimeMillis
            ConfigPrefs.setLastFetchTime(currentTimeMillis)
            firebaseConfig?.fetchAndActivate()?.addOnCompleteListener(FetchCompleteListener)
        } catch (e: Exception) {
            Logger.info("RemoteConfigCenter", "initConfig error: $e")
        }
    }

    /**
     * 注册监听
     */
    fun addListener(key: String, callBack: ConfigChangeCallback) {
        synchronized(RemoteConfigCenter::class.java) {
            // The first callback for a key creates its list; duplicates are kept, so a callback
            // added twice is notified twice.
            if (listenerMap[key] == null) {
                val callbackList = ArrayList<ConfigChangeCallback>()
                callbackList.add(callBack)
                listenerMap[key] = callbackList
            } else {
                listenerMap[key]?.add(callBack)
            }
        }
    }

    /**
     * 反注册监听
     */
    fun removeListener(key: String, callBack: ConfigChangeCallback) {
        synchronized(RemoteConfigCenter::class.java) {
            // Removes one occurrence only; a key whose list becomes empty stays in the map.
            listenerMap[key]?.remove(callBack)
        }
    }

    /**
     *  发送的通知
     */
    private fun notifyCallbacks() {
        for (key: String in listenerMap.keys) {
            // Copies the list under the lock so that callbacks can add or remove listeners during
            // notification without disturbing this loop.
            val callbackList: List<ConfigChangeCallback>? = synchronized(RemoteConfigCenter::class.java) { listenerMap[key]?.toList() }
            callbackList?.forEach { callback ->
                callback.keyChanged(getString(key, ""))
            }
        }
    }

    /**
     * 获取对应值的字符串
     */
    fun getString(key: String, defVal: String): String {
        val string: String? = firebaseConfig?.getString(key)
        // Returns the default when Remote Config is not initialized or the value is empty.
        if (TextUtils.isEmpty(string)) {
            return defVal
        }
        return string!!
    }

    fun getDomainIp(key: String): String? = DomainIpCache.getIp(key)

    /**
     * 获得对象
     */
    fun <T> getObject(key: String, clazz: Class<T>): T? = getObjectWithDefault(key, clazz, null)

    /**
     * 获得对象 带默认值
     */
    fun <T> getObjectWithDefault(key: String, clazz: Class<T>, defaultValue: T?): T? {
        val string: String? = firebaseConfig?.getString(key)
        if (TextUtils.isEmpty(string)) {
            return defaultValue
        }
        var obj: T?
        try {
            // Any parse failure, not only malformed JSON, falls back to defaultValue and is logged
            // with the key.
            obj = gson.fromJson(string, clazz)
        } catch (e: Exception) {
            obj = defaultValue
            Logger.error("RemoteConfigCenter", "Json Syntax Eception: $key", e)
        }
        return obj
    }

    /**
     * 获取布尔值
     */
    fun getBoolean(key: String, defValue: Boolean): Boolean = getString(key, "").let { v -> when (v.trim().lowercase()) { "true" -> true; "false" -> false; else -> v.trim().toIntOrNull()?.let { it > 0 } } } ?: defValue
}
