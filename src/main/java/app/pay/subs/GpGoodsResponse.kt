/*
 * Gson model of the goods-configuration reply: the inherited rest fields plus a data object
 * holding pay configuration entries, videos and pictures.
 */
package app.pay.subs

import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.pay.inapp.banner.Video
import com.ai.fly.pay.inapp.widget.Pic
import com.bi.basesdk.pojo.MoreInfo
import com.google.gson.annotations.SerializedName

class GpGoodsResponse : BasicRestResponse() {
    /**
     * Gson leaves this null when the "data" key is missing, and the same holds for each list
     * inside it.
     */
    @SerializedName("data")
    var data: GpGoods? = null

    /**
     * GP 商品配置信息
     */
    data class GpGoods(
        // 支付配置
        @SerializedName("pay_conf")
        var payConf: List<MoreInfo>? = null,
        @SerializedName("video")
        var videoList: List<Video>? = null,

        @SerializedName("pic")
        var picList: List<Pic>? = null
    )
}
