/*
 * Runs one timeline export at a time on a background coroutine and reports its pre-export,
 * progress, success, cancel and error stages to an optional callback, always posted to the main
 * thread. A synchronized check on isExporting turns away a second call while one is running. The
 * encoder's finish and error callbacks clear the flags and detach the watermark effects added for
 * that export. Cancellation is polled: cancelExport and onCleared only set flags, which the
 * encoder reads through shouldBeCancelled.
 */
package com.ai.material.videoeditor3.ui.playerview

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.log.Logger
import app.lyric.constants.ExportCallback
import app.jalvevan.JalveVan
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEncodingCallback
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyErrorCode
import com.yy.skymedia.SkyTimeline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

class VideoPlayerViewModel(appContext: Application) : AndroidViewModel(appContext) {

    /**
     * Set once in onCleared; it suppresses progress posts and makes shouldBeCancelled return true,
     * so a running export stops once the model is cleared.
     */
    private var isCleared = false
    private var isExporting = false
    /**
     * Reset to false at the start of each export and after it ends, so a cancel request only
     * affects the export running at that time.
     */
    private var cancelRequested = false
    /**
     * Starts at -1 so that the first progress value, even 0, is always reported.
     */
    private var lastProgress = -1
    /**
     * 水印的特效列表
     */
    private val watermarkEffectList by lazy { ArrayList<SkyEffect>() }

    /**
     * Callbacks are posted here because the encoder callbacks and the coroutine run off the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 取消导出
     */
    fun cancelExport() {
        // Does not stop the export directly; the encoder picks up the flag the next time it calls
        // shouldBeCancelled.
        cancelRequested = true
    }

    /**
     * 导出视频
     */
    fun exportVideo(timeline: SkyTimeline, file: File, encodingParams: SkyEncodingParams, isHadWater: Boolean, callback: ExportCallback?): Job {
        // The returned Job ends once the export has been queued, not when encoding finishes;
        // results arrive only through the callback.
        return viewModelScope.launch(Dispatchers.Default) {
            // The check and the set happen under one lock, so two concurrent calls cannot both
            // start an export.
            synchronized(this@VideoPlayerViewModel) {
                if (isExporting) {
                    Logger.info("VideoPlayerViewModel", "export: isExporting")
                    return@launch
                }
                isExporting = true
            }
            cancelRequested = false
            lastProgress = -1
            val startTime = System.currentTimeMillis()
            Logger.info("VideoPlayerViewModel", "export start.")
            mainHandler.post {
                callback?.onPreExport()
            }

            // Any existing output file is removed first, so onFinish's existence check only passes
            // for a file this export wrote.
            if (file.exists()) {
                Logger.info("VideoPlayerViewModel", "export: delete exist file.")
                file.delete()
            }
            if (file.parentFile?.exists() == false) {
                Logger.info("VideoPlayerViewModel", "export: create dir.")
                file.parentFile?.mkdirs()
            }

            // 添加水印
            Logger.info("VideoPlayerViewModel", "export: add watermarks")
            if (isHadWater) {
                // The time argument is duration times 1000, truncated; for example, a duration of
                // 12.5 gives 12500.
                val watermarkEffects = JalveVan.getInstance().watermark.loadItems(timeline, (timeline.duration * 1000).toInt())?.filterIsInstance<SkyEffect>()
                watermarkEffectList.clear()
                if (watermarkEffects != null){
                    watermarkEffectList.addAll(watermarkEffects)
                }
            }
            //创建导出任务
            timeline.exportVideoAsync(file.absolutePath, encodingParams, object : SkyEncodingCallback {
                override fun onError(code: Int) {
                    isExporting = false
                    cancelRequested = false
                    // Watermark effects are detached when an export ends, whether it failed or was
                    // cancelled.
                    for (effect in watermarkEffectList) {
                        effect.removeFromOwner()
                    }
                    Logger.info("VideoPlayerViewModel", "export error. code=$code")
                    mainHandler.post {
                        if (code == SkyErrorCode.Cancel){
                            callback?.onCancelExport()
                        }else{
                            callback?.onError(code, "export failed.")
                        }
                    }
                }

                override fun onFinish() {
                    // A finish with no output file is sent down the error path, so the caller
                    // receives onError instead of onSuccess.
                    if (!file.exists()) {
                        onError(-1083)
                        return
                    }
                    isExporting = false
                    cancelRequested = false
                    for (effect in watermarkEffectList) {
                        effect.removeFromOwner()
                    }
                    Logger.info("VideoPlayerViewModel", "export finish. time spend ${System.currentTimeMillis() - startTime}ms")
                    Logger.info("VideoPlayerViewModel", "export file. ${file.length() / 1024 / 1024f}Mb, ${file.absolutePath}")
                    mainHandler.post {
                        callback?.onSuccess(file)
                    }
                }

                override fun onProgress(progress: Double, timelinePosition: Double) {
                    // For example, progress 5.0 and timelinePosition 20.0 give 25; repeated values
                    // are dropped so each whole percent is posted once.
                    val p = (progress * 100 / timelinePosition).toInt()
                    if (p != lastProgress) {
                        lastProgress = p
                        Logger.info("VideoPlayerViewModel", "export progress=$p")
                        if (!isCleared)
                            mainHandler.post {
                                callback?.onProgress(p)
                            }
                    }
                }

                override fun shouldBeCancelled(): Boolean {
                    // Returns true after onCleared or cancelExport, which the encoder then reports
                    // to onError as a cancel.
                    return isCleared || cancelRequested
                }

            })
        }
    }


    override fun onCleared() {
        super.onCleared()
        // Only sets the flag; any export still running is stopped through shouldBeCancelled.
        isCleared = true
    }
}
