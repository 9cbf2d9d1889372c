/*
 * Holds one effect category that Gson reads from the JSON keys type, name, icon and action_type;
 * it is Serializable so it can be passed whole.
 */
package com.ai.material.pro.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * If the action_type key or argument is absent, actionType falls back to ACTION_TYPE_MULTI.
 */
data class EffectCategory(
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("action_type") var actionType: Int = ACTION_TYPE_MULTI
) :
    Serializable {

    companion object {
        const val ACTION_TYPE_NONE = -1
        const val ACTION_TYPE_SINGLE = 1
        const val ACTION_TYPE_MULTI = 2
    }
}
