/*
 * Logs a warning, with the throwable, under the view model's tag when the asynchronous video file
 * copy stream reports an error.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import io.reactivex.functions.Consumer

/**
 * @Description: 拷贝文件失败监听
 */
object CopyErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MLog.warn(TAG, "Copy Video File Failed!", t)
    }
}
