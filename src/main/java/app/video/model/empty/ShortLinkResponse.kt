/*
 * Gson model for a short-link reply: the "url" and "share_text" fields of the JSON "data" object
 * map to shortUrl and shareText, all nullable.
 */
package app.video.model.empty

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class ShortLinkResponse : BasicRestResponse() {

    @SerializedName("data")
    var data: ShortLinkData? = null

    data class ShortLinkData(
        @SerializedName("url")
        var shortUrl: String? = null,
        @SerializedName("share_text")
        var shareText: String? = null
    )
}
