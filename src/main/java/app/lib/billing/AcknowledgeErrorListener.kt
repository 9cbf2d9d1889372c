package app.lib.billing

/** Called with Google Play's response code when acknowledging (or querying) fails. */
interface AcknowledgeErrorListener {
    fun onError(errorCode: Int, msg: String)
}
