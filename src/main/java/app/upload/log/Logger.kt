package app.upload.log

// Forwards log calls to the installed delegate; logs are dropped until one is set.
object Logger : LogDelegate {

    private var delegate: LogDelegate? = null

    override fun logDebug(tag: String, message: String) {
        delegate?.logDebug(tag, message)
    }

    override fun logInfo(tag: String, message: String) {
        delegate?.logInfo(tag, message)
    }

    /**
     * Replaces any earlier delegate; later calls go only to this one.
     */
    fun setLogDelegate(uploadLog: LogDelegate) {
        delegate = uploadLog
    }
}
