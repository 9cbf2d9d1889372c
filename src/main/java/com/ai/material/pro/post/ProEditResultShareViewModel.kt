/*
 * Makes an Instagram-watermarked copy of a video through IVideoWatermarkService and reports
 * progress, the finished file path or an error through shareInsStatus. The service is fetched,
 * initialised with a file and given the listener only on the first shareToInstagram call. Later
 * calls reuse it and ignore their own path. Clearing the view model cancels any export and removes
 * the listener.
 */
package com.ai.material.pro.post

import android.app.Application
import com.ai.fly.login.LoginService
import com.ai.material.proeditorimpl.R
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import app.livedata.Result
import app.livedata.SingleLiveEvent
import app.cache.call.CallViewModel
import tv.athena.core.axis.Axis
import java.io.File

class ProEditResultShareViewModel(val mApplication: Application) : CallViewModel(mApplication) {
    val shareInsStatus = SingleLiveEvent<Result>()
    private var watermarkService: IVideoWatermarkService? = null

    override fun onCleared() {
        super.onCleared()
        cancelWatermarkService()
        watermarkService?.removeListener(mExportListener)
    }

    private val mExportListener = object : IVideoWatermarkService.Listener {
        override fun onProgress(progress: Int) {
            // Every progress tick posts the same loading message, whatever the percentage.
            shareInsStatus.postValue(Result(1, mApplication.getString(R.string.str_loading)))
        }

        override fun onSuccess(file: File) {
            // Reference equality: the path is forwarded only when the file is the exact object the
            // service reports as its marked video.
            if (watermarkService?.getInsMarkedVideoFile() === file) {
                shareInsStatus.postValue(Result.ofMessage(file.absolutePath))
            }
        }

        override fun onError(e: Throwable) {
            shareInsStatus.postValue(Result.ofString(mApplication.getString(R.string.share_error)))
        }
    }

    fun shareToInstagram(filePath: String) {
        if (watermarkService == null) {
            watermarkService = Axis.getService(IVideoWatermarkService::class.java)
            watermarkService!!.init(null, File(filePath), 0)
            watermarkService!!.addListener(mExportListener)
        }
        // The export is tagged with the logged-in uid when it is positive. Otherwise an empty
        // string is passed.
        watermarkService!!.exportInsMarkedVideo(Axis.getService(LoginService::class.java)?.uid?.takeIf { it > 0 }?.toString() ?: "")
    }

    fun cancelWatermarkService() {
        watermarkService?.cancel()
    }
}
