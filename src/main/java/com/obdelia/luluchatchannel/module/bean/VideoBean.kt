package com.obdelia.luluchatchannel.module.bean

import java.io.Serializable

/**
 * One channel video as the server sends it: id, cover and video urls, cover size, counters and the
 * package name of the app it promotes.
 */
data class VideoBean(
    var id: Long = 0,
    var coverUrl: String? = null,
    var videoUrl: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var cmtNum: Int = 0,
    var downNum: Int = 0,
    var favorNum: Int = 0,
    var shareNum: Int = 0,
    var pkgName: String? = null
) : Serializable
