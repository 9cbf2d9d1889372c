/*
 * A mutable log record that is reused through a free list in the companion. obtain() takes the
 * head of the list or allocates a new entry. recycle() clears every field and pushes the entry
 * back while fewer than 50 are pooled. Both lock on the LogEntry class object, so pool and
 * poolSize always change together.
 */
package app.log.util

import tv.athena.klog.api.IKLogFlush

class LogEntry {

    companion object Pool {
        private var pool: LogEntry? = null

        private var poolSize: Int = 0

        fun obtain(): LogEntry {
            synchronized(LogEntry::class.java) {
                pool?.let { p ->
                    pool = p.next
                    // Clears the link so the entry handed out no longer points into the pool.
                    p.next = null
                    poolSize--
                    return p
                }
            }
            return LogEntry()
        }
    }

    /**
     * When the pool already holds 50 entries, a recycled entry is not kept and is simply left for
     * garbage collection.
     */
    private val MAX_POOL_SIZE = 50

    /**
     * Used only to chain pooled entries, and null while an entry is in use.
     */
    var next: LogEntry? = null

    var fileName: String = ""
    var methodName: String = ""

    var tagPrefix: String = ""
    var stackInfo: String = ""

    var flushCallback: IKLogFlush? = null

    var priority = 0
    var pid = 0
    var tag: String = ""
    var level: Int = 0
    var lineNumber: Int = 0
    var timestamp = 0L
    var threadId = 0L
    var format: String = ""
    var args: Array<out Any> = arrayOf("")
    var message: String = ""
    var isFlushed = false
    var retryCount = 0
    var threadName: String = ""
    var className: String = ""

    fun recycle() {
        priority = 0
        tag = ""
        level = 0
        lineNumber = 0
        timestamp = 0
        threadId = 0
        format = ""
        // Resets args to a one-element array holding "" rather than to an empty array.
        args = arrayOf("")
        message = ""
        isFlushed = false
        retryCount = 0
        threadName = ""
        className = ""
        fileName = ""
        tagPrefix = ""
        methodName = ""
        flushCallback = null
        stackInfo = ""
        // Once the entry is pushed back, a later obtain() may hand it out again, so the caller
        // must stop using it.
        synchronized(LogEntry::class.java) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool
                pool = this
                poolSize++
            }
        }
    }
}
