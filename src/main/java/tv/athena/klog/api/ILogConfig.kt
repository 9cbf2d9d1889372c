package tv.athena.klog.api

/**
 * Settings of the file log.
 * Each setter returns the config for chaining; [apply] opens the log with them.
 */
interface ILogConfig {
    /** Console (logcat) level. */
    fun logLevel(level: Int): ILogConfig

    /** File level. */
    fun fileLevel(level: Int): ILogConfig

    /** Log directory. */
    fun logDir(dir: String?): ILogConfig

    /** Encryption key of the log files. */
    fun cryptoKey(key: String): ILogConfig

    /** Largest size of one log file, in bytes. */
    fun maxFileSize(size: Long): ILogConfig

    /** Process tag, the start of the log file names. */
    fun processTag(processTag: String): ILogConfig

    fun apply()
}
