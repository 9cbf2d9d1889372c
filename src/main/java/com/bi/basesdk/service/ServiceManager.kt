package com.bi.basesdk.service

import tv.athena.core.axis.Axis

/**
 * The base SDK's service lookup; services are registered and built by Axis, so this hands each
 * lookup to Axis.getService (null when the service has no binder).
 */
class ServiceManager private constructor() {

    fun <T : Any> getService(clazz: Class<T>): T? = Axis.getService(clazz)

    /** The app context given at start-up; services themselves are registered through their Axis binders. */
    @Volatile
    var context: android.content.Context? = null
        private set

    fun init(context: android.content.Context?) {
        this.context = context?.applicationContext ?: context
    }

    fun stop() {
        context = null
    }

    companion object {
        private val INSTANCE = ServiceManager()

        @JvmStatic
        fun getInstance(): ServiceManager = INSTANCE
    }
}
