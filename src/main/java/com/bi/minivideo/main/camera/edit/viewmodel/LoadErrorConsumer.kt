/*
 * Logs an error, with the throwable, when reading, parsing or transforming the entrance
 * configuration stream fails.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.yy.mobile.util.log.MLog

import io.reactivex.functions.Consumer

object LoadErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MLog.error(TAG, "Load Entrance Data Failed!", t)
    }

}
