package tv.athena.klog.api

/**
 * The klog SDK's log sink (its method names are the SDK's own letters): v/d/i/w take a format and
 * arguments; e and a take a plain message; the error forms (d with a message function, h, c)
 * carry a throwable; g turns the logcat echo on or off.
 */
interface ILog {
    fun v(tag: String, format: String, vararg args: Any)

    fun d(tag: String, format: String, vararg args: Any)

    fun i(tag: String, format: String, vararg args: Any)

    fun w(tag: String, format: String, vararg args: Any)

    fun e(tag: String, message: String)

    fun a(tag: String, message: String)

    fun d(tag: String, message: () -> Any, th: Throwable?)

    fun h(tag: String, message: String, throwable: Throwable?)

    fun c(tag: String, format: String, throwable: Throwable?, vararg args: Any)

    fun g(enabled: Boolean)
}
