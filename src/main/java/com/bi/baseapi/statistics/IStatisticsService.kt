/*
 * Contract for reporting a user's music by uid and collecting a music id's duration.
 */
package com.bi.baseapi.statistics

import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface IStatisticsService {
    /**
     * 上报用户关注的音乐
     */
    fun reportUserMusic(uid: Long)

    /**
     * 记录用户关注的音乐以及时长
     */
    fun collectMusicInfo(musicId: String, duration: Long)
}
