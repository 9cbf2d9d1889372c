package app.report2

/**
 * Return code reporter which forwards return codes to the listener.
 */
object ReportHub {
    @JvmField
    var listener: ReturnCodeListener? = null

    @JvmStatic
    fun reportCode(code: Int, uri: String, duration: Long, retCode: String) {
        // With no listener set, the report is dropped without error.
        listener?.reportReturnCode(code, uri, duration, retCode)
    }
}
