// Stand-in for com.yy.mobile.util.log.MLog, the static logger of the maker's "yy" mobile SDK
// (not served by any registry). It writes to android.util.Log.
package com.yy.mobile.util.log

import android.util.Log
import java.util.IllegalFormatException

/**
 * Tag plus String.format-style message. A Throwable passed explicitly or among the arguments is
 * printed with its stack trace.
 */
object MLog {

    /** Lowest priority that is written; everything from verbose up by default. */
    @Volatile
    private var level = Log.VERBOSE

    @JvmStatic
    fun isLogLevelAboveVerbose(): Boolean = level > Log.VERBOSE

    @JvmStatic
    fun isLogLevelAboveDebug(): Boolean = level > Log.DEBUG

    @JvmStatic
    fun verbose(tag: String?, format: String?, vararg args: Any?) = write(Log.VERBOSE, tag, format, args, null)

    @JvmStatic
    fun debug(tag: String?, format: String?, vararg args: Any?) = write(Log.DEBUG, tag, format, args, null)

    @JvmStatic
    fun info(tag: String?, format: String?, vararg args: Any?) = write(Log.INFO, tag, format, args, null)

    @JvmStatic
    fun warn(tag: String?, format: String?, vararg args: Any?) = write(Log.WARN, tag, format, args, null)

    @JvmStatic
    fun error(tag: String?, format: String?, vararg args: Any?) = write(Log.ERROR, tag, format, args, null)

    /**
     * Only the throwable: its text and stack trace.
     */
    @JvmStatic
    fun error(tag: String?, throwable: Throwable?) = write(Log.ERROR, tag, throwable?.toString(), NO_ARGS, throwable)

    @JvmStatic
    fun error(tag: String?, format: String?, throwable: Throwable?, vararg args: Any?) =
        write(Log.ERROR, tag, format, args, throwable)

    private val NO_ARGS = arrayOf<Any?>()

    private fun write(priority: Int, tag: String?, format: String?, args: Array<out Any?>, cause: Throwable?) {
        if (priority < level) return
        val throwable = cause ?: args.firstOrNull { it is Throwable } as Throwable?
        var text = format ?: "null"
        if (args.isNotEmpty() && text.contains('%')) {
            text = try {
                String.format(text, *args)
            } catch (e: IllegalFormatException) {
                text + " " + args.joinToString(" ")
            }
        }
        if (throwable != null) text += "\n" + Log.getStackTraceString(throwable)
        Log.println(priority, if (tag.isNullOrEmpty()) "MLog" else tag, text)
    }
}
