/*
 * Gson response whose data object carries the momid field as momentId; data stays null when the
 * JSON has no data field.
 */
package com.ai.material.pro.post.bean

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class PostEffectMakeRsp : BasicRestResponse() {
    data class Data(
        @SerializedName("momid")
        var momentId: Long
    )

    @SerializedName("data")
    var data: Data? = null

}
