/*
 * Holds the list of effect categories read from the data field, which is null if the response
 * leaves it out.
 */
package com.dralavo.velrenix.bean

import com.google.gson.annotations.SerializedName
import com.ai.material.pro.bean.EffectCategory as EffectCate

import java.util.ArrayList

data class GetEffectCateRsp(
    @SerializedName("data")
    var data: ArrayList<EffectCate>? = null,
)
