/*
 * Sends every message straight to the platform log. Each public overload fixes a priority, and the
 * format variants pass their text through format before write. A null or empty tag becomes "KLog"
 * and a null message becomes "null". No state is kept between calls.
 */
package tv.athena.klog.api

import android.util.Log
import java.util.IllegalFormatException

/**
 * Static log facade: tag and message, or tag and String.format-style text with arguments. Every
 * call goes to android.util.Log at the level of its name.
 */
object KLog {

    @JvmStatic
    fun d(tag: String?, message: String?) = write(Log.DEBUG, tag, message, null)

    @JvmStatic
    fun d(tag: String?, message: String?, throwable: Throwable?) = write(Log.DEBUG, tag, message, throwable)

    @JvmStatic
    fun i(tag: String?, message: String?) = write(Log.INFO, tag, message, null)

    @JvmStatic
    fun i(tag: String?, format: String?, vararg args: Any?) = write(Log.INFO, tag, format(format, args), null)

    @JvmStatic
    fun w(tag: String?, message: String?) = write(Log.WARN, tag, message, null)

    @JvmStatic
    fun w(tag: String?, format: String?, vararg args: Any?) = write(Log.WARN, tag, format(format, args), null)

    @JvmStatic
    fun e(tag: String?, message: String?) = write(Log.ERROR, tag, message, null)

    /**
     * The throwable's stack trace follows the message.
     */
    @JvmStatic
    fun e(tag: String?, message: String?, throwable: Throwable?) = write(Log.ERROR, tag, message, throwable)

    @JvmStatic
    fun e(tag: String?, format: String?, vararg args: Any?) = write(Log.ERROR, tag, format(format, args), null)

    /**
     * Returns the pattern unchanged when there is nothing to substitute: a null pattern, no
     * arguments, or no '%'. For example, ("n=%d", [3]) gives "n=3".
     */
    private fun format(format: String?, args: Array<out Any?>): String? {
        if (format == null || args.isEmpty() || !format.contains('%')) return format
        return try {
            String.format(format, *args)
        } catch (e: IllegalFormatException) {
            // A pattern that does not match its arguments, such as ("%d", ["x"]), does not throw
            // to the caller. Instead the raw pattern and its arguments are joined with spaces,
            // giving "%d x".
            format + " " + args.joinToString(" ")
        }
    }

    private fun write(priority: Int, tag: String?, message: String?, throwable: Throwable?) {
        val text = message ?: "null"
        // Log.println takes a single string, so the stack trace is appended after a newline.
        Log.println(
            priority,
            if (tag.isNullOrEmpty()) "KLog" else tag,
            if (throwable != null) text + "\n" + Log.getStackTraceString(throwable) else text
        )
    }
}
