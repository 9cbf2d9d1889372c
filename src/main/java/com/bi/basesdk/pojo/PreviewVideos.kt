/*
 * Holds the resource video strings the API returns under the keys av1, h264 and h265, each
 * nullable and defaulting to empty; clone returns Object's shallow field copy, sharing the
 * strings.
 */
package com.bi.basesdk.pojo

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//接口返回的资源视频
@Keep
data class PreviewVideos(
    @SerializedName("av1")
    var av1: String? = "",
    @SerializedName("h264")
    var h264: String? = "",
    @SerializedName("h265")
    var h265: String? = ""
) :
    Serializable, Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
