/*
 * Sends messages to Logcat at the given priority and prints the stack traces of throwables.
 */
package app.editor2

import android.util.Log

class LogcatLogger : Logger {
    override fun logMessage(level: Int, tag: String, msg: String) {
        Log.println(level, tag, msg)
    }

    override fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
