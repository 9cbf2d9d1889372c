/*
 * Maps to the media info of the path given at construction and ignores the stream value. It throws
 * when the info is unavailable.
 */
package com.ai.fly.biz.material.edit

import app.filecache.VideoMediaHelper
import app.filecache.VideoMediaInfo
import io.reactivex.functions.Function

internal class VideoInfoMapper(private val path: String) :
    Function<String, VideoMediaInfo> {
    override fun apply(t: String): VideoMediaInfo {
        return VideoMediaHelper.getVideoInfo(path) ?: throw Exception("videoMediaInfo is null")
    }
}
