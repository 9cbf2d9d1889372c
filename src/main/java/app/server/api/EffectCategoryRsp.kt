/*
 * Gson model for the category response; the JSON field "data" maps to a nullable list of
 * categories.
 */
package app.server.api

import com.ai.material.pro.bean.EffectCategory
import com.google.gson.annotations.SerializedName

data class EffectCategoryRsp(
        @SerializedName("data")
        var data: ArrayList<EffectCategory>? = null) {
    override fun toString(): String {
        return "GetEffectCategoryRsp(data=$data)"
    }
}
