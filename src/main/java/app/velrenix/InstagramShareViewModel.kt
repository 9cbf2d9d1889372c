/*
 * Runs a watermark export for sharing a video to Instagram and relays its progress, errors and
 * finished file to the UI through shareInsStatus. The watermark service is fetched on the first
 * shareToInstagram call, initialised with that call's file and reused afterwards. onCleared
 * cancels any running export and detaches the listener.
 */
package app.velrenix

import android.app.Application
import app.cache.call.CallViewModel
import app.livedata.Result
import app.livedata.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.velrenix.R
import tv.athena.core.axis.Axis
import java.io.File

class InstagramShareViewModel(val mApplication: Application) : CallViewModel(mApplication) {

    /** 分享到instagram, listener */
    val shareInsStatus = SingleLiveEvent<Result>()

    private var watermarkService: IVideoWatermarkService? = null
    private val watermarkListener = object : IVideoWatermarkService.Listener {
        override fun onProgress(progress: Int) {
            // The progress value is not used; every update posts the same loading text with code
            // 1.
            shareInsStatus.postValue(Result(1, mApplication.getString(R.string.str_loading)))
        }

        override fun onError(e: Throwable) {
            shareInsStatus.postValue(Result.ofString(mApplication.getString(R.string.share_error)))
        }

        override fun onSuccess(videoFile: File) {
            // The path is posted only when the finished file is the very object the service holds
            // as its Instagram-marked output; any other file reported here is ignored.
            if (watermarkService?.insMarkedVideoFile === videoFile) {
                shareInsStatus.postValue(Result.ofMessage(videoFile.absolutePath))
            }
        }
    }

    fun cancelWatermarkService() {
        watermarkService?.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        cancelWatermarkService()
        watermarkService?.removeListener(watermarkListener)
    }

    fun shareToInstagram(filePath: String) {
        if (watermarkService == null) {
            watermarkService = Axis.getService(IVideoWatermarkService::class.java).also {
                // Init runs only while watermarkService is null, so a later call with another
                // filePath still exports the first file.
                it!!.init(null, File(filePath), 0)
                it.addListener(watermarkListener)
            }
        }

        // The logged-in uid is passed as text when it is positive. A uid of 0 or a missing
        // LoginService passes an empty string instead.
        watermarkService!!.exportInsMarkedVideo(if ((Axis.getService(LoginService::class.java)?.uid ?: 0L) > 0L) Axis.getService(LoginService::class.java)?.uid.toString() else "")
    }
}
