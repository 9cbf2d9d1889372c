/*
 * Gson wrapper whose "data" object holds one OnlineImageList page; null if missing.
 */
package gallery.online.response

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class OnlineImageListResponse : BasicRestResponse() {
    @SerializedName("data")
    val data: OnlineImageList? = null
}
