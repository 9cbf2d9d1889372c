// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer attribution SDK, not served on Maven Central here;
// the real SDK sends to AppsFlyer's hosts at start). Keeps the key, the listener and the customer id,
// counts the events it is given and sends nothing anywhere. The conversion data of the install is the
// one a test hands it (setConversionDataForTest): it is delivered to the listener once tracking starts.
package com.appsflyer

import android.app.Application
import android.content.Context
import java.util.UUID

class AppsFlyerLib private constructor() {

    var devKey: String? = null
        private set
    var conversionListener: AppsFlyerConversionListener? = null
        private set
    var isTracking = false
        private set
    val trackedEvents = mutableListOf<String>()
    private val uid = UUID.randomUUID().toString()

    fun init(key: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        devKey = key
        conversionListener = listener
        return this
    }

    fun setCustomerUserId(id: String?) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id)
    }

    private var conversionData: MutableMap<String, Any>? = null

    fun startTracking(application: Application) {
        isTracking = true
        deliverConversionData()
    }

    /** The install's attribution, as AppsFlyer's server would answer it; for a test's own call. */
    fun setConversionDataForTest(data: MutableMap<String, Any>?) {
        conversionData = data
        if (isTracking) deliverConversionData()
    }

    private fun deliverConversionData() {
        val data = conversionData ?: return
        conversionData = null
        conversionListener?.onConversionDataSuccess(data)
    }

    fun trackEvent(context: Context?, eventName: String?, values: Map<String, Any?>?) {
        if (eventName != null) synchronized(trackedEvents) { trackedEvents.add(eventName) }
    }

    fun getAppsFlyerUID(context: Context?): String = uid

    companion object {
        private val INSTANCE = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = INSTANCE
    }
}
