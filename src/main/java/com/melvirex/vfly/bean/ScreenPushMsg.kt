/*
 * Describes one screen push message as read by Gson, where styleType names which payload applies:
 * the video list, the material list or the single picture-text item.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * showed and receivedTime carry no SerializedName, so Gson matches them by their own field names.
 */
data class ScreenPushMsg(
        @SerializedName("msgId") var msgId: Long = 0,
        @SerializedName("pushId") var pushId: Long = 0,
        @SerializedName("showType") var showType: Int = 1,
        var showed : Boolean = false,
        var receivedTime : Long = 0,
        @SerializedName("channelType") var channelType: String?,
        @SerializedName("styleType") var styleType: String,
        @SerializedName("videoPushMsgList") var videoPushMsgList: List<VideoPushMsg>? = null,
        @SerializedName("materialPushMsgList") var materialPushMsgList: List<MaterialPushMsg>? = null,
        @SerializedName("picTextPushMsg") var picTextPushMsg: PicTextPushMsg? = null
) : Serializable {

    companion object {
        const val STYLE_TYPE_VIDEO = "video"
        const val STYLE_TYPE_MATERIAL = "material"
        const val STYLE_TYPE_PICTEXT = "picText"
    }
}
