package app.log2

import android.util.Log
import app.format.formatCompat

/**
 * Simple log utility, can redirect logs to a custom [Logger].
 */
object LogUtils {

    /**
     * Set to redirect all three levels; while null, Android Log is used.
     */
    @JvmField
    var logger: Logger? = null

    @JvmStatic
    fun error(tag: String, format: String, throwable: Throwable?, vararg args: Any) {
        // A custom logger gets the raw format and arguments; Log.e runs only when no logger is
        // set.
        logger?.e(tag, format, throwable, *args)
            ?: Log.e(tag, buildData(format, throwable, *args))
    }

    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any) {
        // Falls back to Android Log with the arguments already applied.
        logger?.i(tag, format, *args) ?: Log.i(tag, format.formatCompat(*args))
    }

    @JvmStatic
    fun verbose(tag: String, format: String, vararg args: Any) {
        logger?.v(tag, format, *args) ?: Log.v(tag, format.formatCompat(*args))
    }

    // The stack trace is appended to the format before the arguments are applied.
    private fun buildData(format: String, e: Throwable?, vararg args: Any): String {
        return if (e != null) {
            (format + buildData(e)).formatCompat(*args)
        } else {
            format.formatCompat(*args)
        }
    }

    private fun buildData(e: Throwable): String {
        // A leading space and newline separate the message from the trace.
        return " \nException occurs at " + Log.getStackTraceString(e)
    }
}
