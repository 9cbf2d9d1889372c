package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import h.b.v0.g_2

/**
 * @Description: 拷贝文件失败监听
 */
object CopyErrorConsumer : g_2<Throwable> {
    /**
     * Only logs. No state is changed on failure.
     */
    override fun accept(t: Throwable) {
        MLog.warn(TAG, "Copy Video File Failed!", t)
    }
}
