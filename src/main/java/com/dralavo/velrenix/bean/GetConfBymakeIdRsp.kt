/*
 * Gson shape of the response that returns a make configuration by its id. data groups the make
 * info, the background video and the effect items keyed by int, and each of these may be null.
 */
package com.dralavo.velrenix.bean

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class GetConfBymakeIdRsp : BasicRestResponse() {
    @SerializedName("data")
    var data: Data? = null

    data class Data(
        @SerializedName("umake_info")
        val makeInfo: MakeInfo? = null,
        @SerializedName("bg_video_info")
        val bgVideoInfo: SydeZoVideo? = null,
        @SerializedName("effect_items")
        val effectItems: Map<Int, EffectItem>? = null,
    )

    /**
     * Each field has a default, so Gson can build the object through the no-argument constructor
     * and fields absent from the JSON keep those defaults.
     */
    data class MakeInfo(
        @SerializedName("bg_vid")
        val bgVid: Long = 0L,


        @SerializedName("config")
        val config: List<ExportConfigEntity>? = null,
        @SerializedName("id")
        val id: Int = 0,

        @SerializedName("min_version")
        val minVersion: String? = null
    )
}
