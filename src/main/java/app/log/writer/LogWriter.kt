package app.log.writer

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.IllegalFormatException
import java.util.Locale

/**
 * The file log writer behind LogImpl/LogConfig.
 * After [open] opened it, each line at or above the file level is appended to
 * `<dir>/<prefix>.txt` as "time L/tag [thread] message". The level setters take
 * android.util.Log priorities. The encryption key is accepted and not applied: lines are plain text.
 */
object LogWriter {

    @Volatile
    private var consoleLevel = Log.VERBOSE

    @Volatile
    private var fileLevel = Log.VERBOSE

    @Volatile
    private var console = false

    @Volatile
    var logFile: File? = null
        private set

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /** Resets the writer: closes the file until [open] opens one again. */
    @JvmStatic
    fun reset() {
        logFile = null
    }

    /** Console level. */
    @JvmStatic
    fun setConsoleLevel(level: Int) {
        consoleLevel = level
    }

    /** File level. */
    @JvmStatic
    fun setFileLevel(level: Int) {
        fileLevel = level
    }

    /** Echo written lines to logcat too. */
    @JvmStatic
    fun setConsoleEnabled(enabled: Boolean) {
        console = enabled
    }

    /**
     * Opens the log in [dir] (created if missing), in the file named by [prefix] ("log" when empty).
     * [cacheDir] is the buffer directory, unused by this writer; [level] is the console level.
     */
    @JvmStatic
    fun open(dir: String, cacheDir: String, prefix: String, level: Int, key: String) {
        val folder = File(dir)
        folder.mkdirs()
        consoleLevel = level
        logFile = File(folder, (prefix.ifEmpty { "log" }) + ".txt")
    }

    @JvmStatic
    fun verbose(tag: String, file: String, func: String, line: Int, tid: Long, format: String, vararg args: Any?) =
        write(Log.VERBOSE, tag, tid, format(format, args))

    @JvmStatic
    fun debug(tag: String, file: String, func: String, line: Int, tid: Long, format: String, vararg args: Any?) =
        write(Log.DEBUG, tag, tid, format(format, args))

    @JvmStatic
    fun info(tag: String, file: String, func: String, line: Int, tid: Long, format: String, vararg args: Any?) =
        write(Log.INFO, tag, tid, format(format, args))

    @JvmStatic
    fun warn(tag: String, file: String, func: String, line: Int, tid: Long, format: String, vararg args: Any?) =
        write(Log.WARN, tag, tid, format(format, args))

    @JvmStatic
    fun error(tag: String, file: String, func: String, line: Int, tid: Long, format: String, vararg args: Any?) =
        write(Log.ERROR, tag, tid, format(format, args))

    /** A plain debug message. */
    @JvmStatic
    fun debugMessage(tag: String, file: String, func: String, line: Int, tid: Long, message: String) =
        write(Log.DEBUG, tag, tid, message)

    /** A plain warn message. */
    @JvmStatic
    fun warnMessage(tag: String, file: String, func: String, line: Int, tid: Long, message: String) =
        write(Log.WARN, tag, tid, message)

    /** A plain error message. */
    @JvmStatic
    fun errorMessage(tag: String, file: String, func: String, line: Int, tid: Long, message: String) =
        write(Log.ERROR, tag, tid, message)

    private fun format(format: String, args: Array<out Any?>): String {
        if (args.isEmpty()) return format
        return try {
            String.format(format, *args)
        } catch (e: IllegalFormatException) {
            format + " " + args.joinToString(" ")
        }
    }

    private fun write(priority: Int, tag: String, tid: Long, message: String) {
        if (console && priority >= consoleLevel) Log.println(priority, tag, message)
        val file = logFile ?: return
        if (priority < fileLevel) return
        val letter = "VVVDIWEA"[priority.coerceIn(0, 7)]
        val line = "${synchronized(timeFormat) { timeFormat.format(Date()) }} $letter/$tag [$tid] $message\n"
        synchronized(this) {
            try {
                FileWriter(file, true).use { it.write(line) }
            } catch (e: Exception) {
                Log.w("LogWriter", "write failed: $file", e)
            }
        }
    }
}
