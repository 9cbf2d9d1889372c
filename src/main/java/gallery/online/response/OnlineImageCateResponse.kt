/*
 * Gson body mapping the "data" array to image categories; cates is null if the field is absent.
 */
package gallery.online.response

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName
import com.dralavo.misavik.bean.OnlineImageCate

class OnlineImageCateResponse : BasicRestResponse() {
    @SerializedName("data")
    val cates: List<OnlineImageCate>? = null
}
