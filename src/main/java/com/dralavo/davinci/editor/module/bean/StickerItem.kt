/*
 * Describes one sticker with id, image url and title from JSON, and serves as a multi-type list
 * item.
 */
package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StickerItem : Serializable, MultiItemEntity {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("title")
    var title: String? = null

    /**
     * 列表项类型，用作 [itemType]
     */
    var type: Int = 0

    /**
     * Returns type, which defaults to 0, so every sticker maps to view type 0 unless type is
     * assigned.
     */
    override fun getItemType(): Int =
        type
}
