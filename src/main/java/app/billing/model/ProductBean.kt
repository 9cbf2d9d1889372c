/*
 * Holds two LiveData sources for billing products: the store's SKU details and the matching
 * product info, both nullable and assigned by callers. Equality and hash are computed from the two
 * LiveData holders, not from the lists they emit.
 */
package app.billing.model

import androidx.lifecycle.LiveData
import mt.database.entity.AugmentedSkuDetails
import mt.database.entity.ProductInfo

class ProductBean {
    /**
     * GP返回的sku集合
     */
    var gpSkuListLiveData: LiveData<List<AugmentedSkuDetails>?>? = null

    /**
     * 产品信息
     */
    var productInfoListLiveData: LiveData<List<ProductInfo>?>? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductBean) return false

        if (gpSkuListLiveData != other.gpSkuListLiveData) return false
        if (productInfoListLiveData != other.productInfoListLiveData) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, so two beans with both fields unset are equal and share hash
        // 0.
        var result = gpSkuListLiveData?.hashCode() ?: 0
        result = 31 * result + (productInfoListLiveData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProductBean(gpSkuListLiveData=$gpSkuListLiveData, productInfoListLiveData=$productInfoListLiveData)"
    }

}
