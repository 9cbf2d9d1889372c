/*
 * Clears the destination, blur ratio, blur effect path and watermark duration on the video's
 * export target and saves the video. The engine it receives is ignored.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.opt.LocalVideo

import app.objectbox.store.LocalVideoAccessor
import app.ar.filter.EffectEngine

import io.reactivex.functions.Consumer

class ResetExposeConsumer(private val video: LocalVideo) : Consumer<EffectEngine?> {
    override fun accept(engine: EffectEngine?) {
        video.expose.target.dst = ""
        video.expose.target.blurVideoRatio = 0f
        video.expose.target.blurEffectPath = ""
        video.expose.target.waterMarkDuration = 0.0
        // Persists the cleared fields before the export chain continues.
        LocalVideoAccessor.getInstance().saveVideo(video)
    }

}
