/*
 * Gson-mapped, serializable settings for a sequence-frame effect: the frame paths, the allowed
 * video length range, and which region type (portrait, hair, sky, clothes) the venus field
 * selects.
 */
package com.yy.bi.videoeditor.pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SequenceFrameCfg(
    @SerializedName("path_list") var framePathList: List<String>? = null,
    @SerializedName("min_length") var minVideoLen: Long = 1000L,
    @SerializedName("max_length") var maxVideoLen: Long = 30_000L,
    @SerializedName("venus_type") var venus: Int = VENUS_NONE
) : Serializable {
    /**
     * VENUS_NONE is the default and selects no region.
     */
    companion object {
        const val VENUS_NONE = -1
        const val VENUS_SEGMENT = 1 //人像
        const val VENUS_HAIR = 2 //发
        const val VENUS_SKY = 3 //天空
        const val VENUS_CLOTHES = 4//衣服
    }
}
