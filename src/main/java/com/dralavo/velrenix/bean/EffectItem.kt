/*
 * Holds one effect entry that Gson fills from JSON, using the SerializedName keys where given and
 * the Kotlin field names elsewhere. It is Serializable so it can be passed whole. Equality and
 * hashing use only id and effType, so two items with those two fields equal count as the same item
 * even if other fields differ.
 */
package com.dralavo.velrenix.bean

import com.google.gson.annotations.SerializedName
import com.ai.material.pro.bean.EffectCategory as EffectCate
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.VideoOutputBean
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import java.io.Serializable

data class EffectItem @JvmOverloads constructor(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("eff_id")
    var effId: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("eff_img")
    var effImg: String = "",
    @SerializedName("video_source")
    var videoSource: String = "",
    @SerializedName("input_list")
    var inputList: List<InputBean>? = null,
    @SerializedName("video_input")
    var videoInput: VideoInputBean? = null,
    @SerializedName("video_output")
    var videoOutput: VideoOutputBean? = null,
    @SerializedName("type")
    var type: String = "",
    var effType: String = "",
    var status: Int = -1,
    var effectZipPath: String? = null,
    var fontStatus: Int = -1,
    var fontPath: String? = null,
    var fontUrl: String? = null,
    @SerializedName("support_video")
    var supportVideo: Int? = 1,
    @SerializedName("action_type")
    var actionType: Int = ACTION_TYPE_MULTI,
) : Serializable {

    /**
     * These constants copy the values from EffectCate, so the two sets stay equal, and actionType
     * defaults to ACTION_TYPE_MULTI.
     */
    companion object {

        @JvmField
        val NONE: Int = EffectCate.ACTION_TYPE_NONE

        @JvmField
        val ACTION_TYPE_SINGLE: Int = EffectCate.ACTION_TYPE_SINGLE

        @JvmField
        val ACTION_TYPE_MULTI: Int = EffectCate.ACTION_TYPE_MULTI
    }

    /**
     * status of loading process
     */
    @Retention(value = AnnotationRetention.RUNTIME)
    annotation class Status {

        companion object {

            /**
             * status and fontStatus both default to -1, which matches STATUS_INIT.
             */
            const val STATUS_INIT: Int = -1

            const val STATUS_LOADING: Int = 0

            const val STATUS_SUCCESS: Int = 1

            const val STATUS_FAIL: Int = 2
        }
    }

    /**
     * This replaces the data class's generated equals, which would compare every constructor
     * field. The exact-class check rejects null and any other type before the cast.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != EffectItem::class.java) return false
        other as EffectItem
        if (id != other.id) return false
        if (effType != other.effType) return false
        return true
    }

    /**
     * The hash is built from the same two fields as equals, so equal items hash alike. For
     * example, id 5 and effType "a" give 31 * 5 + 97 = 252.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + effType.hashCode()
        return result
    }

}
