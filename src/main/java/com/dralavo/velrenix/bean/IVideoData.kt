/*
 * Serializable contract for a video item: the path, id, play URLs and duration are never null,
 * while the cover and title may be null.
 */
package com.dralavo.velrenix.bean

import com.bi.basesdk.pojo.PreviewVideos

import java.io.Serializable

interface IVideoData : Serializable {
    /*视频本地path*/
    fun path(): String

    fun id(): Long

    /*播放url*/
    fun playUrl(): PreviewVideos

    /*视频封面*/
    fun cover(): String?

    /*视频描述title*/
    fun title(): String?

    /*视频时长duration*/
    fun duration(): Int
}
