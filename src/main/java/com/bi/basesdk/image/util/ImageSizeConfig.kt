/*
 * Maps a measured speed to a quality value using paired threshold lists.
 */
package com.bi.basesdk.image.util

import androidx.annotation.Keep

@Keep
data class ImageSizeConfig(
    /**
     * 网络速度的分割。
     */
    val speeds: List<Int>?,
    /**
     * 图像质量的分割。
     */
    val quality: List<Int>?
) {
    /**
     * Returns the quality of the first speed threshold above speed, else the last one; e.g. speeds
     * [100,500], quality [10,20,30]: 300 gives 20, 600 gives 30, and null or mismatched lists give
     * 0.
     */
    fun findQualityOffset(speed: Long): Int {
        if (speeds == null || quality == null || speeds.size + 1 != quality.size) {
            return 0
        }

        repeat(speeds.size) {
            if (speed < speeds[it]) {
                return quality[it]
            }
        }
        return quality[quality.size - 1]
    }
}
