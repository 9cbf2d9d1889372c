package com.bi.minivideo.main.camera.localvideo.bean

import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo

/**
 * One picked medium on its way through resizing: mediaType 1 is an image and 2 a video,
 * originalPath the picked file, resizePath the file the resizer wrote (null until then),
 * multiClipVideoInfo the trim chosen for a video. timestamp is the id of the resize batch.
 */
class ResizeMediaInfo(val timestamp: Long) {
    var mediaType: Int = 0
    var originalPath: String? = null
    var resizePath: String? = null
    var multiClipVideoInfo: MultiClipVideoInfo? = null

    override fun toString(): String {
        return "ResizeMediaInfo(timestamp=$timestamp, mediaType=$mediaType, originalPath=$originalPath, " +
            "resizePath=$resizePath, multiClipVideoInfo=$multiClipVideoInfo)"
    }
}
