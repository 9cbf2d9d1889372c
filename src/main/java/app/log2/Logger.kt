package app.log2

/**
 * Log services.
 */
interface Logger {
    /**
     * Only c receives the throwable; i and v get just the format and arguments.
     */
    fun c(tag: String, format: String, throwable: Throwable?, vararg args: Any)
    fun i(tag: String, format: String, vararg args: Any)
    fun v(tag: String, format: String, vararg args: Any)

    @Suppress("UNUSED")
    class LoggerMarker
}
