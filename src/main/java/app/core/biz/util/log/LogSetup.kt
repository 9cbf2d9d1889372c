package app.core.biz.util.log

import android.content.Context
import app.lib.util.common.DebugUtil
import app.log.Logger
import com.yy.mobile.util.log.MLog
import java.io.File

/** The directory of the app's log files, set by [init]. */
@Volatile
var logDirectory: File? = null
    private set

/**
 * Log configuration for every process: verbose logging only in debuggable builds.
 */
fun configure(context: Context) {
    Logger.setDebug(DebugUtil.isDebuggable())
}

/**
 * Main-process log set-up: creates the log directory (BasicConfig's "logs" under the app's files).
 */
fun init(context: Context) {
    val dir = File(context.filesDir, "logs")
    if (!dir.exists()) dir.mkdirs()
    logDirectory = dir
    MLog.info("LogSetup", "log dir %s", dir.absolutePath)
}
