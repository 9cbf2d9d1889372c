/*
 * Every public overload, and every Tagged method, ends in one private write() call. write() picks
 * the Throwable to print, builds the text with format(), works out the tag and emits a single
 * Log.println. format() relies on usedArgs() to count how many arguments the format specifiers
 * take up, so that only the leftovers are appended. The debug switch is the only mutable state
 * shared by all callers.
 */
package app.log

import android.util.Log
import java.util.IllegalFormatException

/**
 * The app's logging facade. Every call goes to android.util.Log. A message with arguments is
 * formatted like String.format; arguments that the text has no place for are appended. A
 * Throwable among the arguments (or given as the message) is printed with its stack trace. In
 * the two-argument forms the tag may also be an object (its simple class name is the tag) or a
 * Throwable (printed like one among the arguments).
 * While debug is off, verbose and debug lines are dropped.
 */
object Logger {

    /**
     * Used when the tag is null, an empty string or a Throwable.
     */
    private const val DEFAULT_TAG = "VFly"

    @Volatile
    private var debug = true

    @JvmStatic
    fun setDebug(enabled: Boolean) {
        debug = enabled
    }

    // ---- verbose ----

    @JvmStatic
    fun verbose(tag: Any?, message: Any?) = write(Log.VERBOSE, tag, message)

    @JvmStatic
    fun verbose(tag: String?, format: String?, vararg args: Any?) = write(Log.VERBOSE, tag, format, args)

    // ---- debug ----

    @JvmStatic
    fun debug(message: Any?) = write(Log.DEBUG, null, message)

    @JvmStatic
    fun debug(tag: Any?, message: Any?) = write(Log.DEBUG, tag, message)

    @JvmStatic
    fun debug(tag: String?, format: String?, vararg args: Any?) = write(Log.DEBUG, tag, format, args)

    @JvmStatic
    fun debugFormat(tag: String?, format: String?, vararg args: Any?) = write(Log.DEBUG, tag, format, args)

    @JvmStatic
    fun logD(tag: String?, message: Any?) = write(Log.DEBUG, tag, message)

    @JvmStatic
    fun logDebug(tag: String?, message: Any?) = write(Log.DEBUG, tag, message)

    // ---- info ----

    @JvmStatic
    fun info(message: Any?) = write(Log.INFO, null, message)

    @JvmStatic
    fun info(tag: Any?, message: Any?) = write(Log.INFO, tag, message)

    @JvmStatic
    fun info(tag: String?, format: String?, vararg args: Any?) = write(Log.INFO, tag, format, args)

    @JvmStatic
    fun infoFormat(tag: String?, format: String?, vararg args: Any?) = write(Log.INFO, tag, format, args)

    /**
     * The tag is the simple class name of owner.
     */
    @JvmStatic
    fun infoFor(owner: Any?, message: Any?) = write(Log.INFO, tagOf(owner), message)

    /**
     * For timing lines; the tag is the simple class name of owner.
     */
    @JvmStatic
    fun timing(owner: Any?, message: Any?) = write(Log.INFO, tagOf(owner), message)

    @JvmStatic
    fun log(message: Any?) = write(Log.INFO, null, message)

    @JvmStatic
    fun log(tag: String?, message: Any?) = write(Log.INFO, tag, message)

    @JvmStatic
    fun log(tag: String?, format: String?, vararg args: Any?) = write(Log.INFO, tag, format, args)

    @JvmStatic
    fun logFormat(tag: String?, format: String?, vararg args: Any?) = write(Log.INFO, tag, format, args)

    @JvmStatic
    fun logf(tag: String?, format: String?, vararg args: Any?) = write(Log.INFO, tag, format, args)

    @JvmStatic
    fun logInfo(tag: String?, message: Any?) = write(Log.INFO, tag, message)

    // ---- warn ----

    @JvmStatic
    fun warn(message: Any?) = write(Log.WARN, null, message)

    @JvmStatic
    fun warn(tag: Any?, message: Any?) = write(Log.WARN, tag, message)

    @JvmStatic
    fun warn(tag: String?, format: String?, vararg args: Any?) = write(Log.WARN, tag, format, args)

    @JvmStatic
    fun warnFormat(tag: String?, format: String?, vararg args: Any?) = write(Log.WARN, tag, format, args)

    @JvmStatic
    fun warnFile(tag: String?, format: String?, vararg args: Any?) = write(Log.WARN, tag, format, args)

    @JvmStatic
    fun warnMessage(tag: String?, message: Any?) = write(Log.WARN, tag, message)

    /**
     * NO_ARGS makes format() return the message unchanged, so a '%' in it prints literally; the
     * throwable is passed as the cause.
     */
    @JvmStatic
    fun warnException(tag: String?, message: String?, throwable: Throwable?) =
        write(Log.WARN, tag, message, NO_ARGS, throwable)

    @JvmStatic
    fun warnWithError(tag: String?, message: String?, throwable: Throwable?) =
        write(Log.WARN, tag, message, NO_ARGS, throwable)

    // ---- error ----

    @JvmStatic
    fun error(message: Any?) = write(Log.ERROR, null, message)

    @JvmStatic
    fun error(tag: Any?, message: Any?) = write(Log.ERROR, tag, message)

    @JvmStatic
    fun error(tag: String?, format: String?, vararg args: Any?) = write(Log.ERROR, tag, format, args)

    /**
     * The explicit throwable takes precedence over any Throwable among args; those args are still
     * used for formatting.
     */
    @JvmStatic
    fun error(tag: String?, throwable: Throwable?, format: String?, vararg args: Any?) =
        write(Log.ERROR, tag, format, args, throwable)

    @JvmStatic
    fun errorFormat(tag: String?, format: String?, vararg args: Any?) = write(Log.ERROR, tag, format, args)

    @JvmStatic
    fun errorFormat(tag: String?, throwable: Throwable?, format: String?, vararg args: Any?) =
        write(Log.ERROR, tag, format, args, throwable)

    @JvmStatic
    fun errorTrace(tag: String?, message: String?, throwable: Throwable?) =
        write(Log.ERROR, tag, message, NO_ARGS, throwable)

    @JvmStatic
    fun errorWithCause(tag: String?, message: String?, throwable: Throwable?) =
        write(Log.ERROR, tag, message, NO_ARGS, throwable)

    @JvmStatic
    fun errorWithThrowable(tag: String?, message: String?, throwable: Throwable?) =
        write(Log.ERROR, tag, message, NO_ARGS, throwable)

    /**
     * The throwable is the message, so the line is its toString followed by its stack trace; a
     * null throwable prints "null".
     */
    @JvmStatic
    fun exception(throwable: Throwable?) = write(Log.ERROR, null, throwable)

    @JvmStatic
    fun exception(tag: String?, message: String?, throwable: Throwable?) =
        write(Log.ERROR, tag, message, NO_ARGS, throwable)

    @JvmStatic
    fun logError(message: Any?) = write(Log.ERROR, null, message)

    @JvmStatic
    fun logError(tag: String?, message: String?, throwable: Throwable?) =
        write(Log.ERROR, tag, message, NO_ARGS, throwable)

    @JvmStatic
    fun logException(throwable: Throwable?) = write(Log.ERROR, null, throwable)

    @JvmStatic
    fun logException(tag: String?, message: String?, throwable: Throwable?) =
        write(Log.ERROR, tag, message, NO_ARGS, throwable)

    // ---- tagged ----

    @JvmStatic
    fun tag(tag: String?): Tagged = Tagged(tag)

    @JvmStatic
    fun withTag(tag: String?): Tagged = Tagged(tag)

    @JvmStatic
    fun forTag(tag: String?): Tagged = Tagged(tag)

    /**
     * A logger bound to one tag; the same rules as the Logger methods of the same name.
     */
    class Tagged internal constructor(private val tag: String?) {

        // message may be any object, and its toString becomes the format for args.
        fun debug(message: Any?, vararg args: Any?) = write(Log.DEBUG, tag, message, args)

        fun info(message: Any?, vararg args: Any?) = write(Log.INFO, tag, message, args)

        fun warn(message: Any?, vararg args: Any?) = write(Log.WARN, tag, message, args)

        fun error(message: Any?, vararg args: Any?) = write(Log.ERROR, tag, message, args)

        fun error(throwable: Throwable?, format: String?, vararg args: Any?) =
            write(Log.ERROR, tag, format, args, throwable)
    }

    private val NO_ARGS = arrayOf<Any?>()

    /**
     * A Class gives its own simple name; any other object gives its class's simple name, or the
     * full name when the simple name is empty, as for anonymous classes.
     */
    private fun tagOf(owner: Any?): String = when (owner) {
        null -> DEFAULT_TAG
        is Class<*> -> owner.simpleName
        else -> owner.javaClass.simpleName.ifEmpty { owner.javaClass.name }
    }

    private fun write(
        priority: Int,
        tag: Any?,
        message: Any?,
        args: Array<out Any?> = NO_ARGS,
        cause: Throwable? = null
    ) {
        // VERBOSE (2) and DEBUG (3) are the only priorities below INFO (4); the check comes first,
        // so a dropped line is never formatted.
        if (!debug && priority < Log.INFO) return
        // A cause passed explicitly wins; otherwise the first Throwable found in args is used.
        var throwable = cause ?: args.firstOrNull { it is Throwable } as Throwable?
        if (tag is Throwable && throwable == null) throwable = tag
        // A Throwable message is printed as its toString without formatting, so any args do not
        // appear in the text; its stack trace is used only when no cause or Throwable argument
        // came first.
        val text = if (message is Throwable) {
            if (throwable == null) throwable = message
            message.toString()
        } else {
            format(message?.toString() ?: "null", args)
        }
        // The stack trace follows the text on a new line, in the same log entry.
        val line = if (throwable != null) text + "\n" + Log.getStackTraceString(throwable) else text
        val name = when (tag) {
            is String -> tag.ifEmpty { DEFAULT_TAG }
            is Throwable -> DEFAULT_TAG
            else -> tagOf(tag)
        }
        Log.println(priority, name, line)
    }

    private fun format(format: String, args: Array<out Any?>): String {
        // With no arguments the text is returned as it is, so a '%' is never interpreted.
        if (args.isEmpty()) return format
        // Without '%', the non-Throwable args are appended with spaces: ("done", 3, ex) gives
        // "done 3", and write adds ex's stack trace.
        if (!format.contains('%')) {
            val extra = args.filter { it !is Throwable }
            return if (extra.isEmpty()) format else format + " " + extra.joinToString(" ")
        }
        return try {
            // String.format ignores surplus args; usedArgs tells how many it took so the rest can
            // be appended, e.g. "%d items" with (3, "x") gives "3 items x".
            val text = String.format(format, *args)
            val extra = args.drop(usedArgs(format)).filter { it !is Throwable }
            if (extra.isEmpty()) text else text + " " + extra.joinToString(" ")
        } catch (e: IllegalFormatException) {
            // A malformed format prints the raw text plus every argument, Throwables included, by
            // toString.
            format + " " + args.joinToString(" ")
        }
    }

    /**
     * Groups: 1 is an explicit index such as "2$", 2 the flags (where '<' reuses the previous
     * argument), 3 the width, 4 the precision, 5 the t/T date prefix and 6 the conversion.
     */
    private val SPECIFIER = Regex("""%(\d+\$)?([-#+ 0,(<]*)?(\d+)?(\.\d+)?([tT])?([a-zA-Z%])""")

    /**
     * Plain specifiers take the next arguments in turn, and indexed ones reach as far as their
     * index; the larger of the two counts wins, so "%s %3$s" gives max(1, 3) = 3.
     */
    private fun usedArgs(format: String): Int {
        var ordinary = 0
        var highest = 0
        for (m in SPECIFIER.findAll(format)) {
            val conversion = m.groupValues[6]
            // %% and %n take no argument.
            if (conversion == "%" || conversion == "n") continue
            val index = m.groupValues[1]
            when {
                // An index too large for Int counts as 0.
                index.isNotEmpty() -> highest = maxOf(highest, index.dropLast(1).toIntOrNull() ?: 0)
                // A '<' specifier reuses the previous argument, so it adds nothing.
                m.groupValues[2].contains('<') -> {}
                else -> ordinary++
            }
        }
        return maxOf(ordinary, highest)
    }
}
