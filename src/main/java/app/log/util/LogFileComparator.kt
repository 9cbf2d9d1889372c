package app.log.util

import java.io.File

/**
 * Orders log files oldest first: by last modification time, then by name.
 */
class LogFileComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        val byTime = a.lastModified().compareTo(b.lastModified())
        return if (byTime != 0) byTime else a.name.compareTo(b.name)
    }
}
