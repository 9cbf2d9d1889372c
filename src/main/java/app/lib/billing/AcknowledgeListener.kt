package app.lib.billing

/** Called once Google Play has acknowledged the purchase with this token. */
interface AcknowledgeListener {
    fun onAcknowledged(purchaseToken: String)
}
