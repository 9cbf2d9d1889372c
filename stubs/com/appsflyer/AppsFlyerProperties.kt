// Stand-in for com.appsflyer.AppsFlyerProperties (AppsFlyer SDK, not served): an in-memory property map.
package com.appsflyer

class AppsFlyerProperties private constructor() {
    private val values = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun getString(key: String): String? = values[key]

    fun set(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    companion object {
        const val APP_USER_ID = "AppUserId"
        private val INSTANCE = AppsFlyerProperties()

        @JvmStatic
        fun getInstance(): AppsFlyerProperties = INSTANCE
    }
}
