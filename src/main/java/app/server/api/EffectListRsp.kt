/*
 * Gson model for one page of effects. It adds to the base response a nullable data block that
 * holds the totals, the item list and a page number.
 */
package app.server.api

import com.ai.fly.base.bean.BasicRestResponse
import com.ai.material.pro.bean.EffectItem
import com.google.gson.annotations.SerializedName

class EffectListRsp(
        @SerializedName("data")
        var data: Data? = null
) : BasicRestResponse() {

    /**
     * page has no SerializedName, so Gson reads it under its own field name. EffectRepository
     * copies page and totalPageCount from here into its FetchResult.
     */
    data class Data(
            @SerializedName("totalCount")
            var totalCount: Int = 0,
            @SerializedName("totalPageCount")
            var totalPageCount: Int = 0,
            @SerializedName("list")
            var list: ArrayList<EffectItem>? = null,
            var page: Int = 0
    ) {
        override fun toString(): String {
            return "Data(totalCount=$totalCount, totalPageCount=$totalPageCount, list=$list, page=$page)"
        }
    }
}
