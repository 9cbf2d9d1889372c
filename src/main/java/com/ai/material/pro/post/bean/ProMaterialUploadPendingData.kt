package com.ai.material.pro.post.bean

import android.text.TextUtils
import app.filecache.VideoMediaInfo

/**
 * Pro类视频上传待定数据
 *
 */
data class ProMaterialUploadPendingData(
        /**
         * 原始本地视频封面路径
         */
        var localVideoCover: String? = null,
        /**
         * 压缩后视频封面地址
         */
        var videoCoverUrl: String? = null,
        /**
         * 视频地址
         */
        var bgVideoUrl: String? = null,

        /**
         * 压缩加密后的Pro视频
         */
        var proMaterialUrl: String? = null,

        /**
         * 视频媒体信息
         */
        var videoMediaInfo: VideoMediaInfo? = null
 ) {

    /**
     * The first matching check wins. A non-empty proMaterialUrl returns READY_PRO_MATERIAL_URL (7)
     * whatever the other fields hold. Otherwise the video URL is checked before media info, then
     * the cover URL, then the local cover.
     */
    fun status(): Int {
        if (!TextUtils.isEmpty(proMaterialUrl)) {
            return Status.READY_PRO_MATERIAL_URL
        }
        if (!bgVideoUrl.isNullOrEmpty()) {
            return Status.READY_URL_VIDEO
        }
        if (videoMediaInfo != null) {
            return Status.READY_VIDEO_INFO
        }
        if (!videoCoverUrl.isNullOrEmpty()) {
            return Status.READY_URL_COVER
        }
        if (!localVideoCover.isNullOrEmpty()) {
            return Status.READY_LOCAL_COVER
        }
        return Status.READY_NONE
    }

    /**
     * With SOURCE retention the annotation is not kept after compilation, so callers use these
     * values as plain Int constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status {
        companion object {
            const val READY_NONE = 0
            const val READY_LOCAL_COVER = 1
            const val READY_URL_COVER = 3
            const val READY_URL_VIDEO = 5
            const val READY_VIDEO_INFO = 6
            const val READY_PRO_MATERIAL_URL = 7
        }
    }
}
