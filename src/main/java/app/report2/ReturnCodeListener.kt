package app.report2

/**
 * Listener contract for return code reporter.
 */
interface ReturnCodeListener {
    /**
     * eventType receives the uri argument passed to ReportHub.reportCode.
     */
    fun reportReturnCode(code: Int, eventType: String, duration: Long, retCode: String)
}
