/*
 * Holds two ADRewardOptionConfig values; @Keep stops code shrinking from removing or renaming the
 * class.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ADRewardConfig(
    /**
     * 执行流程里，走到positive的配置
     */
    val positive : ADRewardOptionConfig,

    /**
     * 执行流程里，走到negative的配置
     */
    val negative : ADRewardOptionConfig,
)
