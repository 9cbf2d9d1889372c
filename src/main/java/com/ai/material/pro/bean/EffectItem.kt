/*
 * Models one effect entry that Gson parses from JSON, plus local fields with no SerializedName
 * that hold the download status and the effect zip and font paths. Equality and hashing use only
 * id and effType, so items that share that pair are equal even when other fields differ.
 */
package com.ai.material.pro.bean

import com.ai.material.pro.bean.EffectItem.Status.Companion.STATUS_INIT
import com.google.gson.annotations.SerializedName
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.VideoOutputBean
import java.io.Serializable
import kotlin.jvm.JvmOverloads

/**
 * JvmOverloads emits Java constructors that fill any omitted trailing parameters with these
 * defaults.
 */
data class EffectItem @JvmOverloads constructor(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("eff_id") var effId: String = "",
    @SerializedName("name") var name: String = "",
    @SerializedName("eff_img") var effImg: String = "",
    @SerializedName("video_source") var videoSource: String = "",

    @SerializedName("input_list") var inputList: List<InputBean>? = null,
    @SerializedName("video_input") var videoInput: VideoInputBean? = null,
    @SerializedName("video_output") var videoOutput: VideoOutputBean? = null,
    @SerializedName("type") var type: String = "",
    @SerializedName("eff_type") var effType: String = "",
    var status: Int = STATUS_INIT,
    var effectZipPath: String? = null,
    var fontStatus: Int = STATUS_INIT,
    var fontPath: String? = null,
    var fontUrl: String? = null,
    @SerializedName("support_video") var supportVideo: Int? = 1,
    @SerializedName("action_type") var actionType: Int = ACTION_TYPE_MULTI,
) :
    Serializable {
    companion object {
        const val NONE = -1
        const val ACTION_TYPE_SINGLE = 1
        const val ACTION_TYPE_MULTI = 2
    }

    /**
     * Groups the status codes kept at runtime; STATUS_INIT (-1) is the starting value of both
     * status and fontStatus.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Status {
        companion object {
            const val STATUS_INIT = -1
            const val STATUS_LOADING = 0
            const val STATUS_SUCCESS = 1
            const val STATUS_FAIL = 2
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares classes exactly, so a subclass instance never equals an EffectItem.
        if (javaClass != other?.javaClass) return false

        other as EffectItem

        if (id != other.id) return false
        if (effType != other.effType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        // Uses the same two fields as equals; for example, id 3 gives 93 + effType.hashCode().
        result = 31 * result + effType.hashCode()
        return result
    }
}
