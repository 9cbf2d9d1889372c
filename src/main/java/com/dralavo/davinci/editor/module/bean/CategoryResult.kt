/*
 * Groups the category lists for text, stickers and backgrounds; pics_cate fills bgCategory, and
 * any missing key leaves its list null.
 */
package com.dralavo.davinci.editor.module.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CategoryResult : Serializable {

    @SerializedName("text_cate")
    var textCategory: ArrayList<CategoryItem>? = null

    @SerializedName("stickers_cate")
    var stickerCategory: ArrayList<CategoryItem>? = null

    @SerializedName("pics_cate")
    var bgCategory: ArrayList<CategoryItem>? = null
}
