/*
 * Holds a video push message's title, subtitle, cover picture, button text and action, each
 * nullable and filled by Gson from the same-named JSON key.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VideoPushMsg(
    @SerializedName("title")
    var title: String?,
    @SerializedName("subTitle")
    var subTitle: String?,
    @SerializedName("coverPic")
    var coverPic: String?,
    @SerializedName("btnText")
    var btnText: String?,
    @SerializedName("action")
    var action: String?
) : Serializable
