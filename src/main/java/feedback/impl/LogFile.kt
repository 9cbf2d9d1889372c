/*
 * Orders files by timestamp, descending, so sorting puts the newest file first.
 */
package feedback.impl

internal class LogFile : Comparable<LogFile> {
    var timestamp: Long = 0

    override fun compareTo(logFile: LogFile): Int {
        return if (logFile.timestamp > timestamp) 1
        else if (logFile.timestamp < timestamp) -1
        else 0
    }
}
