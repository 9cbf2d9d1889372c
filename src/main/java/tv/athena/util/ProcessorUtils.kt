/*
 * Resolves the current process name, preferring RuntimeInfo.processName, then /proc/<pid>/cmdline,
 * then a search of ActivityManager's running processes for this pid.
 */
package tv.athena.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.util4.FileUtil2
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object ProcessorUtils {

    val processName: String?
        get() {
            // Nothing is cached here, so every access without a RuntimeInfo name reads from the
            // system again.
            return if (!FileUtil2.isEmpty(RuntimeInfo.processName)) {
                RuntimeInfo.processName
            } else {
                readProcessName()
            }
        }

    private fun readProcessName(): String? {
        try {
            val file = File("/proc/${Process.myPid()}/cmdline")
            val mBufferedReader = BufferedReader(FileReader(file))
            // cmdline pads with NUL characters, which the trim of every char <= ' ' removes; use
            // closes the reader.
            return mBufferedReader.use { reader -> reader.readLine().trim { it <= ' ' } }
        } catch (e: Exception) {
            // Any exception, including an empty file whose null line fails the trim, falls back to
            // this search, which gives null when no entry matches the pid.
            val am = RuntimeInfo.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val processInfoList = am?.runningAppProcesses
            return processInfoList?.firstOrNull {
                it.pid == Process.myPid()
            }?.processName
        }
    }
}
