/*
 * Holds one page of background items with page and item totals; totals stay 0 and list stays null
 * when their keys are absent.
 */
package com.dralavo.davinci.editor.module.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BgResult : Serializable {

    @SerializedName("totalPageCount")
    var totalPageCount = 0

    @SerializedName("totalCount")
    var totalCount = 0

    @SerializedName("list")
    var list: ArrayList<BgItem>? = null
}
