/*
 * Pairs a list of store purchases with the order details for them; both lists are nullable and
 * assigned directly by callers. Equality and hash follow the two lists' contents, with a null list
 * hashing as 0.
 */
package app.billing.model

import mt.database.entity.GpPurchase
import mt.database.entity.OrderInfo

class PurchaseBean {
    /**
     * 订单集合
     */
    var purchaseList: List<GpPurchase>? = null

    /**
     * 订单对应的详情
     */
    var orderInfoList: List<OrderInfo>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseBean) return false

        if (purchaseList != other.purchaseList) return false
        if (orderInfoList != other.orderInfoList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = purchaseList?.hashCode() ?: 0
        result = 31 * result + (orderInfoList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PurchaseBean(purchaseList=$purchaseList, orderInfoList=$orderInfoList)"
    }

}
