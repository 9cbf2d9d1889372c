/*
 * Logs that the video file copy succeeded each time the copy stream emits. The emitted flag itself
 * is never read.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import io.reactivex.functions.Consumer

object CopySuccessConsumer : Consumer<Boolean?> {
    override fun accept(t: Boolean?) {
        MLog.info(TAG, "Copy Video File Success!")
    }
}
