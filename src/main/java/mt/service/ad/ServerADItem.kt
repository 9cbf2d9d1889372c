/*
 * One ad unit entry; its weight defaults to 0 and its style to -1.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ServerADItem(
    val adUnitId : String,
    val adType : Int,

    // 权重
    val noizzAdWeight : Int = 0,

    val style : Int = -1,
)
