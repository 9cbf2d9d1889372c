package com.obdelia.luluchatchannel.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * A channel video as the lists show it (view type 0 = a video).
 */
data class VideoItem(
    var id: Long = 0,
    var coverUrl: String? = null,
    var videoUrl: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var cmtNum: Int = 0,
    var downNum: Int = 0,
    var favorNum: Int = 0,
    var shareNum: Int = 0,
    var pkgName: String? = null,
    var viewType: Int = 0
) : MultiItemEntity, Serializable {

    override fun getItemType(): Int = viewType

    companion object {
        /** The list item for a video from the server. */
        @JvmStatic
        fun from(bean: VideoBean): VideoItem = VideoItem(
            bean.id, bean.coverUrl, bean.videoUrl, bean.width, bean.height,
            bean.cmtNum, bean.downNum, bean.favorNum, bean.shareNum, bean.pkgName
        )

        @JvmStatic
        fun fromBean(bean: VideoBean): VideoItem = from(bean)
    }
}
