package app.logging

import android.util.Log

/**
 * The log levels the file log filters by, as android.util.Log priorities:
 * d() verbose, a() debug, c() info.
 */
object LogLevel {
    @JvmStatic
    fun d(): Int = Log.VERBOSE

    @JvmStatic
    fun a(): Int = Log.DEBUG

    @JvmStatic
    fun c(): Int = Log.INFO
}
