/*
 * Gson shape of one page of effects in a category, with the total item and page counts beside the
 * list.
 */
package com.dralavo.velrenix.bean

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class GetEffectListByCateRsp : BasicRestResponse() {
    @SerializedName("data")
    var data: Data? = null

    data class Data(
        @SerializedName("totalCount")
        var totalCount: Int,
        @SerializedName("totalPageCount")
        var totalPageCount: Int,
        @SerializedName("list")
        var list: ArrayList<EffectItem>?,

        var page :Int = 0, //注意，这里不是标准的API返回内容
    )
}
