package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import h.b.v0.g_2

/**
 * Only logs. exportState is not updated from here.
 */
object ExportErrorConsumer : g_2<Throwable?> {
    override fun accept(t: Throwable?) {
        MLog.warn(TAG, "Export Failed", t)
    }

}
