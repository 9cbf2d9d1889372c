package app.log.impl

import android.util.Log
import app.format.formatCompat
import app.log.writer.LogWriter
import app.logging.LogLevel
import tv.athena.klog.api.ILog
import tv.athena.util.RuntimeInfo

class LogImpl : ILog {
    /**
     * Starts from RuntimeInfo.isDebug and only controls the android Log echo, never the LogWriter
     * writes.
     */
    private var debug = RuntimeInfo.isDebug

    /**
     * Only LogLevel.verbose(), debug() and info() are compared with LogConfig.logLevel, read fresh on every
     * call. Any other level always passes.
     */
    fun isLoggable(level: Int): Boolean {
        // A level is dropped when the configured logLevel is greater than it. For example, with
        // logLevel set to LogLevel.info(), an info call passes because the two are equal. Any
        // level other than the three checked returns true.
        val loggerLevel = LogConfig.logLevel
        if (level == LogLevel.verbose()) {
            if (loggerLevel > LogLevel.verbose()) {
                return false
            }
        } else if (level == LogLevel.debug()) {
            if (loggerLevel > LogLevel.debug()) {
                return false
            }
        } else if (level == LogLevel.info()) {
            if (loggerLevel > LogLevel.info()) {
                return false
            }
        }
        return true
    }

    /**
     * Verbose is gated by the LogLevel.verbose() threshold.
     */
    override fun v(tag: String, format: String, vararg args: Any) {
        if (debug) {
            Log.v(tag, format.formatCompat(*args))
        }
        if (isLoggable(LogLevel.verbose())) {
            // Empty strings and 0 fill the file, method and line slots, and the raw format and
            // args go to LogWriter.
            LogWriter.verbose(tag, "", "", 0, Thread.currentThread().id, format, *args)
        }
    }

    /**
     * Debug is gated by the LogLevel.debug() threshold.
     */
    override fun d(tag: String, format: String, vararg args: Any) {
        if (debug) {
            Log.d(tag, format.formatCompat(*args))
        }
        if (isLoggable(LogLevel.debug())) {
            LogWriter.debug(tag, "", "", 0, Thread.currentThread().id, format, *args)
        }
    }

    override fun i(tag: String, format: String, vararg args: Any) {
        if (debug) {
            Log.i(tag, format.formatCompat(*args))
        }
        if (isLoggable(LogLevel.info())) {
            LogWriter.info(tag, "", "", 0, Thread.currentThread().id, format, *args)
        }
    }

    /**
     * This uses the same gate as i().
     */
    override fun warn(tag: String, message: String) {
        if (debug) {
            Log.w(tag, message)
        }
        // This uses the info gate even though it logs a warning, so it is dropped when logLevel is
        // above LogLevel.info(). w() has no gate and is never dropped this way.
        if (isLoggable(LogLevel.info())) {
            LogWriter.warnMessage(tag, "", "", 0, Thread.currentThread().id, message)
        }
    }

    override fun debug(tag: String, message: String) {
        if (debug) {
            Log.d(tag, message)
        }

        if (isLoggable(LogLevel.debug())) {
            LogWriter.debugMessage(tag, "", "", 0, Thread.currentThread().id, message)
        }
    }

    /**
     * With debug on, the message lambda runs twice, once for the echo and once for the file, so
     * any side effects happen twice.
     */
    override fun error(tag: String, message: () -> Any, th: Throwable?) {
        if (debug) {
            val msg: String?
            msg = if (th != null)
                // With a throwable, the text becomes message, " \nException occurs at ", the stack
                // trace and a trailing " \n".
                message().toString() + " " + "\nException occurs at " + Log.getStackTraceString(th) + " " + "\n"
            else message().toString()
            Log.e(tag, msg)
        }
        val msg: String?
        msg = if (th != null)
            message().toString() + " " + "\nException occurs at " + Log.getStackTraceString(th) + " " + "\n"
        else message().toString()
        // There is no isLoggable check, so errors always reach LogWriter.
        LogWriter.errorMessage(tag, "", "", 0, Thread.currentThread().id, msg)
    }

    override fun error(tag: String, message: String, throwable: Throwable?) {
        if (debug) {
            // Unlike the lambda overload, this text has no trailing " \n" after the stack trace.
            val msg = if (throwable != null)
                message + " \nException occurs at " + Log.getStackTraceString(throwable)
            else message
            Log.e(tag, msg)
        }
        LogWriter.errorMessage(tag, "", "", 0, Thread.currentThread().id,if (throwable != null)
            message + " \nException occurs at " + Log.getStackTraceString(throwable)
        else message)
    }

    override fun w(tag: String, format: String, vararg args: Any) {
        if (debug) {
            Log.w(tag, format.formatCompat(*args))
        }
        // There is no level gate, unlike warn(), so every w() call is written.
        LogWriter.warn(tag, "", "", 0, Thread.currentThread().id, format, *args)
    }

    override fun errorFormat(tag: String, format: String, throwable: Throwable?, vararg args: Any) {
        if (debug) {
            Log.e(
                tag, if (throwable != null)
                    (format + " " + "\nException occurs at " + Log.getStackTraceString(throwable)).formatCompat(
                        *args
                    )
                else format.formatCompat(*args)
            )
        }
        if (throwable != null) {
            LogWriter.error(
                tag,
                "",
                "",
                0,
                Thread.currentThread().id,
                format + " " + "\nException occurs at " + Log.getStackTraceString(throwable),
                *args
            )
        } else {
            LogWriter.error(tag, "", "", 0, Thread.currentThread().id, format, *args)
        }
    }

    override fun setDebug(enabled: Boolean) {
        // This changes only the android Log echo, not the file output.
        debug = enabled
    }
}
