/*
 * Ad config keyed by id; adItems may be null and noizzAdWeight defaults to 0.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ServerADConfig(
    val id : Int,
    val show : Boolean,
    val noizzAdWeight : Int = 0,
    val adItems : Array<ServerADItem>?,
)
