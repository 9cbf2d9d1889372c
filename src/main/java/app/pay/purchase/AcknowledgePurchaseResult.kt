/*
 * Holds a status code, message, acknowledge count and optional Purchase list.
 */
package app.pay.purchase

import com.android.billingclient.api.Purchase

data class AcknowledgePurchaseResult(val code: Int, val msg: String, val acknowledgeCount: Int, val purchaseList: List<Purchase>?) {
    companion object
}
