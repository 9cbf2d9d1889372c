/*
 * Pairs a list of device model names with one player Setting.
 */
package com.ai.fly.video.bean

import androidx.annotation.Keep

@Keep
data class VideoPlayerSetting(
    val model_list: List<String> = emptyList(), //list: 机型的model属性列表
    val setting: Setting = Setting()
)
