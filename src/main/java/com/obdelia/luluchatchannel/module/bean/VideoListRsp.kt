package com.obdelia.luluchatchannel.module.bean

/**
 * One page of channel videos; nextid is where the next page starts, negative on the last page.
 */
data class VideoListRsp(
    var list: List<VideoBean>? = null,
    var nextid: Int? = null
)
