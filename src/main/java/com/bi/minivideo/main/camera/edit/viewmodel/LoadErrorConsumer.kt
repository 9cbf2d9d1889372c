package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import h.b.v0.g_2

/**
 * Only logs. Previously published entrance items stay.
 */
object LoadErrorConsumer : g_2<Throwable> {
    override fun accept(t: Throwable) {
        MLog.error(TAG, "Load Entrance Data Failed!", t)
    }

}
