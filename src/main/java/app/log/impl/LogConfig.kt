/*
 * Holds the logging settings that callers set through chained ILogConfig calls, and apply() pushes
 * them into LogWriter and opens the log files. The initialized flag divides the object's life in
 * two. Before the first apply(), the directory, crypto key and process prefix can be set. After it
 * they are frozen, while level changes still go straight to LogWriter. apply() keeps the given
 * directory, or defaults to cacheDir/logs, and switches to filesDir/logs when the folder is not
 * writable.
 */
package app.log.impl

import android.util.Log
import app.util4.CacheDirHelper
import app.media.util.FileUtils
import app.log.writer.LogWriter
import app.log.Logger
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.klog.api.ILogConfig
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo

object LogConfig : ILogConfig {

    private const val TAG = "LogConfig"

    private var isDebug = RuntimeInfo.isDebug

    var logLevel = 0
        private set
    private var fileLevel = 0
    var logDir: String? = null
        private set
    /**
     * The default is 1024 * 1024 * 100 = 104,857,600 bytes, and it can be changed at any time,
     * even after apply().
     */
    var maxFileSize: Long = 1024 * 1024 * 100L
        private set
    private var logPrefix: String = ""
    /**
     * Flips to true on the first apply() and stays true, which freezes the setters that check it.
     */
    private val initialized = AtomicBoolean(false)
    private var cryptoKey: String = ""

    override fun logLevel(level: Int): ILogConfig {
        logLevel = level
        if (initialized.get()) {
            LogWriter.setConsoleLevel(level)
        }
        return this
    }

    override fun fileLevel(level: Int): ILogConfig {
        fileLevel = level
        if (initialized.get()) {
            LogWriter.setFileLevel(level)
        }
        return this
    }

    override fun logDir(dir: String?): ILogConfig {
        if (!initialized.get()) {
            logDir = dir
        }
        return this
    }

    override fun cryptoKey(key: String): ILogConfig {
        if (!initialized.get()) {
            cryptoKey = key
        }
        return this
    }

    override fun maxFileSize(size: Long): ILogConfig {
        maxFileSize = size
        return this
    }

    override fun processTag(processTag: String): ILogConfig {
        if (!initialized.get()) {
            // Example: process tag "main" with process name "com.app:push" gives the prefix
            // "main__com-app-push", and a null process name gives "main__".
            val pName = ProcessorUtils.processName?.replace(".", "-")?.replace(":", "-") ?: ""
            logPrefix = "${processTag}__${pName}"
        }
        return this
    }

    override fun apply() {
        Log.i(TAG, "apply")
        // getAndSet lets only the first call continue, so later calls log "apply" and change
        // nothing.
        if (initialized.getAndSet(true)) return

        if (logDir == null) {
            logDir = File(CacheDirHelper.getCacheDir(RuntimeInfo.getAppContext()), "logs").path
        }
        // Fall back to the app's files directory when the chosen folder is not writable
        if (!FileUtils.isWritableFolder(logDir!!)) {
            // Creates the fallback folder if it is missing and stores its absolute path.
            logDir = File(RuntimeInfo.getAppContext().filesDir, "logs").run {
                if (!exists()) mkdirs()
                absolutePath
            }
        }

        Log.e("LogService", "path = $logDir")
        // Reset and the two levels come before open() so the writer starts with the current
        // settings. Console output is off because LogImpl echoes to android Log itself.
        LogWriter.reset()
        LogWriter.setConsoleLevel(logLevel)
        LogWriter.setFileLevel(fileLevel)
        LogWriter.setConsoleEnabled(false)
        LogWriter.open(
            logDir!!,
            File(RuntimeInfo.getAppContext().filesDir, "log").path,
            logPrefix,
            logLevel,
            cryptoKey
        )
        Logger.setDebug(isDebug)
    }
}
