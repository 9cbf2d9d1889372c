/*
 * Describes one text preset from JSON with its content, font url, cover and background images and
 * a color string, plus a list view type.
 */
package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TextItem : Serializable, MultiItemEntity {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("font_url")
    var fontUrl: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    @SerializedName("bg_url")
    var bgUrl: String? = null

    /**
     * Kept as the raw JSON string; no color parsing happens here.
     */
    @SerializedName("color")
    var color: String? = null

    /**
     * 列表项类型，用作 [itemType]
     */
    var type: Int = 0

    override fun getItemType(): Int =
        type
}
