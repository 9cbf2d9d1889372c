/*
 * Holds a status code, optional message and optional Purchase list.
 */
package app.pay.purchase

import com.android.billingclient.api.Purchase

data class PurchaseWrapper(val code: Int, val msg: String?, val purchaseList: List<Purchase>?)
