/*
 * Declares a sink for leveled log messages and thrown errors.
 */
package app.editor2

interface Logger {
    fun logMessage(level: Int, tag: String, msg: String)
    fun logError(throwable: Throwable)
}
