/*
 * Immutable value holding one music item's saved path, resource address, duration, artists, title,
 * cover, uid and device id; @Keep stops code shrinking from removing or renaming it.
 */
package com.bi.basesdk.upload

import androidx.annotation.Keep

@Keep
data class MusicFileMeta(
    /**
     * 音乐素材保存路径
     */
    val filePath: String,
    /**
     * 音乐素材的统一资源地址
     */
    val resourceUrl: String,
    /**
     * 音乐时长
     */
    val duration: Long,
    /**
     * 艺术家
     */
    val artists: String,
    /**
     * 音乐标题
     */
    val musicName: String,
    /**
     * 音乐封面
     */
    val coverUrl: String,
    val uid: Long,
    /**
     * 设备id
     */
    val hdid: String
)
