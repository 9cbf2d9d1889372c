/*
 * Sink for tagged debug and info log lines.
 */
package app.upload.log

interface LogDelegate {

    fun logDebug(tag: String, message: String)

    fun logInfo(tag: String, message: String)

}
