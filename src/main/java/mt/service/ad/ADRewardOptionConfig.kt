/*
 * Plain value holder whose data-class equality covers both integers.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ADRewardOptionConfig(
    /**
     * 展示次数
     */
    val showTimes: Int,

    /**
     * 间隔次数
     */
    val interval: Int
)
