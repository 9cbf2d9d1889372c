/*
 * Holds a SKU type, status code, optional message and optional SkuDetails list.
 */
package app.pay.purchase

import com.android.billingclient.api.SkuDetails

data class QuerySkuDetailsResult(val skuType: String, val code: Int, val msg: String?, val skuDetailList: List<SkuDetails>?)
