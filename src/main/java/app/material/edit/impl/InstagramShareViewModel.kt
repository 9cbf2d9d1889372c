/*
 * Adds an Instagram watermark to a video and reports progress, the marked file path or an error
 * through shareInsStatus. The view model also exposes shareResult, which ShareStatusCallback fills
 * with short-link data. The first shareToInstagram call fetches the watermark service, initialises
 * it with that file and attaches the listener. Later calls reuse that service and pass it only the
 * uid, so their file path is not handed on. onCleared cancels the export and detaches the
 * listener.
 */
package app.material.edit.impl

import android.app.Application
import app.cache.call.CallViewModel
import app.livedata.Result
import app.livedata.SingleLiveEvent
import app.video.model.empty.ShortLinkResponse
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import java.io.File
import tv.athena.core.axis.Axis

class InstagramShareViewModel(val mApplication: Application) : CallViewModel(mApplication) {
    /**
     * InstagramShare 分享视频并获取结果
     */
    val shareInsStatus = SingleLiveEvent<Result>()

    val shareResult = SingleLiveEvent<ShortLinkResponse.ShortLinkData>()

    private var watermarkService: IVideoWatermarkService? = null

    private val watermarkListener = object : IVideoWatermarkService.Listener {
        override fun onProgress(current: Int) {
            val tips = mApplication.getString(R.string.str_loading)
            shareInsStatus.postValue(Result(1, tips))
        }

        override fun onSuccess(marked: File) {
            watermarkService?.apply {
                // Identity check: only the file the service currently holds as its Instagram
                // output is reported, and any other completed file is ignored.
                if (insMarkedVideoFile === marked) {
                    shareInsStatus.postValue(Result.ofMessage(marked.absolutePath))
                }
            }
        }

        override fun onError(e: Throwable) {
            val tips = mApplication.getString(R.string.share_error)
            shareInsStatus.postValue(Result.ofString(tips))
        }
    }

    /**
     * 给视频添加ins水印
     */
    fun shareToInstagram(filePath: String) {
        if (watermarkService == null) {
            watermarkService = Axis.getService(IVideoWatermarkService::class.java)

            watermarkService!!.init(null, File(filePath), 0)
            watermarkService!!.addListener(watermarkListener)
        }
        watermarkService!!.apply {
            // The uid stays empty unless a login service exists and reports a positive id, so an
            // id of 0 sends no uid.
            var uid: String = ""
            Axis.getService(LoginService::class.java)?.let {
                if (it.getUid() > 0) {
                    uid = it.getUid().toString()
                }
            }
            exportInsMarkedVideo(uid)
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
}
