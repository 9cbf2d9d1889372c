/*
 * Holds the single picture-and-text push item, filled by Gson from the title, subTitle, coverPic
 * and action keys, all nullable.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PicTextPushMsg(
    @SerializedName("title") var title: String?,
    @SerializedName("subTitle") var subTitle: String?,
    @SerializedName("coverPic") var coverPic: String?,
    @SerializedName("action") var action: String?
) : Serializable {
}
