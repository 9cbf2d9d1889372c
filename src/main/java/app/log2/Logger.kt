package app.log2

/**
 * Log services.
 */
interface Logger {
    /**
     * Only e receives the throwable; i and v get just the format and arguments.
     */
    fun e(tag: String, format: String, throwable: Throwable?, vararg args: Any)
    fun i(tag: String, format: String, vararg args: Any)
    fun v(tag: String, format: String, vararg args: Any)

    @Suppress("UNUSED")
    class LoggerMarker
}
