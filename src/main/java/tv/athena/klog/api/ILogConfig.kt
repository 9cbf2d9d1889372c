package tv.athena.klog.api

/**
 * Settings of the file log (the klog SDK's config; its method names are the SDK's own letters).
 * Each setter returns the config for chaining; [apply] opens the log with them.
 */
interface ILogConfig {
    /** Console (logcat) level. */
    fun c(level: Int): ILogConfig

    /** File level. */
    fun e(level: Int): ILogConfig

    /** Log directory. */
    fun a(dir: String?): ILogConfig

    /** Encryption key of the log files. */
    fun b(key: String): ILogConfig

    /** Largest size of one log file, in bytes. */
    fun d(size: Long): ILogConfig

    /** Process tag, the start of the log file names. */
    fun f(processTag: String): ILogConfig

    fun apply()
}
