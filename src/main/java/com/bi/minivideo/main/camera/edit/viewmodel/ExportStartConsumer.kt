/*
 * Receives the marker value from the export stream once export has been requested, and logs that
 * export started.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import io.reactivex.functions.Consumer

object ExportStartConsumer : Consumer<String?> {
    override fun accept(t: String?) {
        MLog.info(TAG, "Export Start!")
    }

}
