package com.bi.basesdk.pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The in-app goods a paid template is sold as: the Google Play sku, the goods type and its id, sent
 * with the purchase so the server can unlock the template.
 */
class BiGoodsExt : Serializable {
    @SerializedName("sku")
    var sku: String? = null

    @SerializedName("type")
    var type: Int = 0

    @SerializedName("id")
    var id: Long = 0
}
