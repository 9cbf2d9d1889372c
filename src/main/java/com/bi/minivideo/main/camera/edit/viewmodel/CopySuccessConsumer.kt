package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import h.b.v0.g_2

/**
 * Only logs. The emitted value is ignored.
 */
object CopySuccessConsumer : g_2<Boolean?> {
    override fun accept(t: Boolean?) {
        MLog.info(TAG, "Copy Video File Success!")
    }
}
