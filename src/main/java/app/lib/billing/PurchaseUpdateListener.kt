package app.lib.billing

import com.android.billingclient.api.Purchase

/** Receives the purchases a query or a purchase flow reports; null when the query failed. */
interface PurchaseUpdateListener {
    fun onPurchasesUpdated(purchases: List<Purchase>?)
}
