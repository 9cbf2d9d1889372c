package tv.athena.klog.api

/**
 * The file log's sink: v/d/i/w take a format and arguments; warn and debug take a plain message;
 * the error forms carry a throwable; setDebug turns the logcat echo on or off.
 */
interface ILog {
    fun v(tag: String, format: String, vararg args: Any)

    fun d(tag: String, format: String, vararg args: Any)

    fun i(tag: String, format: String, vararg args: Any)

    fun w(tag: String, format: String, vararg args: Any)

    fun warn(tag: String, message: String)

    fun debug(tag: String, message: String)

    fun error(tag: String, message: () -> Any, th: Throwable?)

    fun error(tag: String, message: String, throwable: Throwable?)

    fun errorFormat(tag: String, format: String, throwable: Throwable?, vararg args: Any)

    fun setDebug(enabled: Boolean)
}
