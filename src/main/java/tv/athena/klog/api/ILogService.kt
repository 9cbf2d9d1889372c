package tv.athena.klog.api

import java.io.File

/**
 * The app's log files: writes buffered lines out, and lists the files written so far.
 */
interface ILogService {
    /** Writes buffered log lines to disk. */
    fun flush()

    /** The log files on disk, or null when there are none. */
    fun fileLogList(): Array<File>?
}
