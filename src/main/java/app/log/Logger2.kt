/*
 * Forwards each call to the Logger method of the same level, so Logger's debug switch, tag rules
 * and Throwable handling apply unchanged. The vararg overloads spread their array with *, so
 * Logger receives the arguments separately and not one array as a single argument. log(tag,
 * priority, message) turns a raw android.util.Log priority into a level method. warnWithThrowable
 * builds its text here, because warnException takes a finished message. Keeps no state of its own.
 */
package app.log

import android.util.Log

/**
 * The second spelling of the app's logging facade: every call goes through [Logger] (same
 * formatting, tag and Throwable handling). The letter forms are the android.util.Log letters
 * (i info, d debug, w warn, e error).
 */
object Logger2 {

    // ---- debug ----

    @JvmStatic
    fun debug(message: Any?) = Logger.debug(message)

    @JvmStatic
    fun debug(tag: Any?, message: Any?) = Logger.debug(tag, message)

    /**
     * Without the * spread, Logger would get the whole array as one argument and String.format
     * would see only that array.
     */
    @JvmStatic
    fun debug(tag: String?, format: String?, vararg args: Any?) = Logger.debug(tag, format, *args)

    @JvmStatic
    fun d(tag: Any?, message: Any?) = Logger.debug(tag, message)

    @JvmStatic
    fun d(tag: String?, format: String?, vararg args: Any?) = Logger.debug(tag, format, *args)

    // ---- info ----

    @JvmStatic
    fun info(message: Any?) = Logger.info(message)

    @JvmStatic
    fun info(tag: Any?, message: Any?) = Logger.info(tag, message)

    @JvmStatic
    fun info(tag: String?, format: String?, vararg args: Any?) = Logger.info(tag, format, *args)

    @JvmStatic
    fun i(tag: Any?, message: Any?) = Logger.info(tag, message)

    @JvmStatic
    fun i(tag: String?, format: String?, vararg args: Any?) = Logger.info(tag, format, *args)

    @JvmStatic
    fun log(message: Any?) = Logger.log(message)

    @JvmStatic
    fun log(tag: String?, message: Any?) = Logger.log(tag, message)

    @JvmStatic
    fun log(tag: String?, format: String?, vararg args: Any?) = Logger.log(tag, format, *args)

    /**
     * A line at an android.util.Log priority (VERBOSE..ASSERT), as log sinks hand them on.
     */
    @JvmStatic
    fun log(tag: String?, priority: Int, message: String?) {
        // Anything at or below VERBOSE (2), including zero or negative values, goes to verbose;
        // DEBUG (3), INFO (4) and WARN (5) each go to their own level; ERROR (6), ASSERT (7) and
        // anything higher go to error.
        when {
            priority <= Log.VERBOSE -> Logger.verbose(tag, message)
            priority == Log.DEBUG -> Logger.debug(tag, message)
            priority == Log.INFO -> Logger.info(tag, message)
            priority == Log.WARN -> Logger.warn(tag, message)
            else -> Logger.error(tag, message)
        }
    }

    @JvmStatic
    fun logFormat(tag: String?, format: String?, vararg args: Any?) = Logger.logFormat(tag, format, *args)

    // ---- warn ----

    @JvmStatic
    fun warn(message: Any?) = Logger.warn(message)

    @JvmStatic
    fun warn(tag: Any?, message: Any?) = Logger.warn(tag, message)

    @JvmStatic
    fun warn(tag: String?, format: String?, vararg args: Any?) = Logger.warn(tag, format, *args)

    @JvmStatic
    fun w(tag: Any?, message: Any?) = Logger.warn(tag, message)

    /**
     * Unlike Logger.format, arguments left over after formatting are dropped, and a Throwable
     * among args appears only as text; the separate throwable parameter supplies the stack trace.
     */
    @JvmStatic
    fun warnWithThrowable(tag: String?, throwable: Throwable?, format: String?, vararg args: Any?) =
        Logger.warnException(tag, formatted(format, args), throwable)

    // ---- error ----

    @JvmStatic
    fun error(message: Any?) = Logger.error(message)

    @JvmStatic
    fun error(tag: Any?, message: Any?) = Logger.error(tag, message)

    @JvmStatic
    fun error(tag: String?, format: String?, vararg args: Any?) = Logger.error(tag, format, *args)

    @JvmStatic
    fun error(tag: String?, throwable: Throwable?, format: String?, vararg args: Any?) =
        Logger.error(tag, throwable, format, *args)

    @JvmStatic
    fun e(tag: Any?, message: Any?) = Logger.error(tag, message)

    @JvmStatic
    fun e(tag: String?, throwable: Throwable?, format: String?, vararg args: Any?) =
        Logger.error(tag, throwable, format, *args)

    @JvmStatic
    fun errorWithThrowable(tag: String?, throwable: Throwable?, format: String?, vararg args: Any?) =
        Logger.error(tag, throwable, format, *args)

    @JvmStatic
    fun errorThrowable(tag: String?, throwable: Throwable?, format: String?, vararg args: Any?) =
        Logger.error(tag, throwable, format, *args)

    /**
     * The message is the throwable's toString, passed with no args so it prints literally,
     * followed by the stack trace; a null throwable gives the text "null" with no trace.
     */
    @JvmStatic
    fun logThrowable(tag: String?, throwable: Throwable?) =
        Logger.error(tag, throwable, throwable?.toString())

    @JvmStatic
    fun logThrowable(tag: String?, throwable: Throwable?, format: String?, vararg args: Any?) =
        Logger.error(tag, throwable, format, *args)

    @JvmStatic
    fun logException(tag: String?, throwable: Throwable?) =
        Logger.error(tag, throwable, throwable?.toString())

    @JvmStatic
    fun exception(tag: String?, throwable: Throwable?) =
        Logger.error(tag, throwable, throwable?.toString())

    /**
     * Returns format unchanged when it is null, has no args or contains no '%'; a malformed format
     * gives the raw text followed by every argument, separated by spaces.
     */
    private fun formatted(format: String?, args: Array<out Any?>): String? {
        if (format == null || args.isEmpty() || !format.contains('%')) return format
        return try {
            String.format(format, *args)
        } catch (e: java.util.IllegalFormatException) {
            format + " " + args.joinToString(" ")
        }
    }
}
