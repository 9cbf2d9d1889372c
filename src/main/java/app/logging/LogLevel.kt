package app.logging

import android.util.Log

/**
 * The log levels the file log filters by, as android.util.Log priorities:
 * verbose(), debug() and info().
 */
object LogLevel {
    @JvmStatic
    fun verbose(): Int = Log.VERBOSE

    @JvmStatic
    fun debug(): Int = Log.DEBUG

    @JvmStatic
    fun info(): Int = Log.INFO
}
