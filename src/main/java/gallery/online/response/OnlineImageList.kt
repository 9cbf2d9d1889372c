/*
 * One page of online images as read by Gson; totalCount is private, leaving totalPageCount and
 * list for callers, and page is mutable.
 */
package gallery.online.response

import com.google.gson.annotations.SerializedName
import com.dralavo.misavik.bean.OnlineImage

data class OnlineImageList(
    @SerializedName("totalCount") private val totalCount: Int = 0,
    @SerializedName("totalPageCount") val totalPageCount: Int = 0,
    @SerializedName("list") val list: ArrayList<OnlineImage>,
    var page: Int = 0
)
