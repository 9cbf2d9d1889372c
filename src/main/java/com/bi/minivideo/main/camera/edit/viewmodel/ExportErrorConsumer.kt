/*
 * Logs a warning, with the throwable, when any step of the export stream built in the view model
 * fails.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import io.reactivex.functions.Consumer

object ExportErrorConsumer : Consumer<Throwable?> {
    override fun accept(t: Throwable?) {
        MLog.warn(TAG, "Export Failed", t)
    }

}
