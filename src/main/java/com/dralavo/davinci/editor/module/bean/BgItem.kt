/*
 * Describes one background entry read by Gson from keys id, title, cover_url, mask_url and bg_url,
 * and serves as a multi-type list item whose view type is taken from type.
 */
package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BgItem : Serializable, MultiItemEntity {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    @SerializedName("mask_url")
    var maskUrl: String? = null

    @SerializedName("bg_url")
    var bgUrl: String? = null

    var localUrl: String? = null

    /**
     * 列表项类型，用作 [itemType]
     */
    var type: Int = 0

    override fun getItemType(): Int =
        type
}
