/*
 * Backs a video share sheet: it downloads or locates a moment's video, saves it to DCIM, fetches
 * and copies its short link, hands files to share helpers and reports downloads and shares to the
 * server. Callers set moment first; handleAction, downloadMoment and the URL helpers return early
 * or fall back when it is null. Results flow out through the SingleLiveEvent fields, fed by
 * callbacks of calls made with newCall and by the watermark listener. Services are looked up
 * through Axis, two during construction and the rest on each call. onCleared cancels the active
 * download and the watermark export and drops the listener.
 */
package app.net

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import app.cache.call.Call2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.filecache.DeviceInfo
import app.livedata.Result
import app.livedata.SingleLiveEvent
import app.log.Logger
import app.common.util.media.MediaSaver
import app.moment.holder.MomentCarrier
import app.moment.holder.MomentHolder
import app.share.FacebookShareUtils
import app.share.ShareHelper
import app.share.ShareUtils
import app.share.SystemShareUtils
import app.video.model.empty.ShortLinkResponse
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ReportService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.login.LoginService
import com.ai.fly.video.R
import com.ai.fly.video.ShortLinkService
import com.ai.fly.video.StatusVideoService
import com.ai.fly.video.VideoShareService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.yy.mobile.http.download.FileInfo
import org.greenrobot.eventbus.EventBus
import tv.athena.core.axis.Axis
import java.io.File

class VideoShareViewModel(mApplication: Application) : CallViewModel(mApplication) {
    /**
     * Only the current video download is kept here, so cancelDownload can reach it; short-link,
     * save and report calls are not tracked.
     */
    private var currentCall: Call2? = null
    private var reportService: ReportService? = null
    /**
     * Created on the first shareToInstagram call and kept for the life of the view model; null
     * until then.
     */
    private var watermarkService: IVideoWatermarkService? = null
    val mApplication: Application = mApplication

    val downloadStatus = SingleLiveEvent<Result>()
    val saveStatus = SingleLiveEvent<Pair<Boolean, String>>()
    val copySuccess = SingleLiveEvent<Boolean>()
    val shareInsStatus = SingleLiveEvent<Result>()  // error, loading or exported file path
    /**
     * Holds the last short-link result; on failure VideoInfoCallback posts an empty ShortLinkData,
     * and copyLink falls back to the media URL whenever shortUrl is empty.
     */
    val shortLinkStatus = SingleLiveEvent<ShortLinkResponse.ShortLinkData>()

    var moment: MomentWrap? = null
    var actionType: Int = 0
    private var facebookShareHelper: FacebookShareUtils? = null
    /**
     * Turns watermark export events into shareInsStatus: an error becomes the share_error string,
     * each progress tick a loading Result with code 1, and success the exported file path.
     */
    private val watermarkListener = object : IVideoWatermarkService.Listener {
        override fun onError(tr: Throwable) {
            shareInsStatus.postValue(
                Result.ofString(mApplication.getString(R.string.share_error)))
        }

        override fun onProgress(progress: Int) {
            shareInsStatus.postValue(
                Result(1, mApplication.getString(R.string.str_loading)))
        }

        override fun onSuccess(file: File) {
            watermarkService?.let {
                // Reference comparison: only the file the service reports as its marked export is
                // posted; any other file passed to onSuccess is dropped.
                if (it.getInsMarkedVideoFile() === file) {
                    shareInsStatus.postValue(Result.ofMessage(file.absolutePath))
                }
            }
        }
    }

    init {
        Axis.getService(ReportService::class.java)?.let {
            reportService = it
        }
    }

    /**
     * Does nothing until moment is set. Each listed action code starts downloadVideo; any other
     * code is stored in actionType but triggers nothing.
     */
    fun handleAction(actionType: Int) {
        moment ?: return
        this.actionType = actionType

        when (actionType) {
            11, 12, 17,
            5, 6, 7, 8, 9 -> downloadVideo()
            else -> {

            }
        }
    }

    fun downloadVideo() {
        // For the local type nothing is fetched, so the stored video URL is posted as the result
        // at once.
        if (isTypeLocal()) {
            val result = Result.ofMessage(moment?.tVideo?.sVideoUrl)
            downloadStatus.postValue(result)
            return
        }
        // COMPLETE is posted before the download starts; the callback then posts progress, a file
        // path or an error.
        downloadStatus.postValue(Result.COMPLETE)

        val url = getVideoUrl(moment)
        // Cancels any earlier download so currentCall refers only to the newest one.
        cancelDownload()
        val videoShareService = Axis.getService(VideoShareService::class.java)
        currentCall = newCall(videoShareService?.downloadVideo(url), object : ResultCallback<FileInfo> {
            override fun onCallback(result: CallResult<FileInfo>?) {
                // A null result and a set error both count as failure; the error becomes the cause
                // of an Exception carrying the localized retry message.
                if (result == null || result.error != null) {
                    val msg = mApplication.getString(R.string.str_video_download_fail_please_retry)
                    downloadStatus.postValue(
                        Result.ofError(Exception(msg, result?.error)))
                    Logger.tag("VideoShareBottomViewModel")
                        .error(result?.error, "downloadFile $msg")
                    return
                }
                if (result.data.mIsDone) {
                    downloadStatus.postValue(
                        Result.ofMessage(result.data.mFile.absolutePath))
                } else {
                    // mProgress is a percentage turned into a fraction, e.g. 45 becomes 0.45.
                    downloadStatus.postValue(
                        Result.ofProgress(result.data.mProgress * 1f / 100))
                }
            }
        })
    }

    fun cancelDownload() {
        // Skips a null call or one already canceled, so calling this before any download or twice
        // in a row does nothing.
        if (currentCall != null && !currentCall!!.isCanceled) {
            currentCall!!.cancel()
        }
    }

    fun cancelWatermarkService() {
        if (watermarkService != null) {
            watermarkService!!.cancel()
        }
    }

    private fun copyToClipboard(text: String?) {
        val clipboard = mApplication.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", text)
        if (clip != null) {
            clipboard.setPrimaryClip(clip)
        }
    }

    /**
     * Copies the moment's short link once the server has given one (see fetchShortLink), else the
     * media URL.
     */
    fun copyLink() {
        val shortUrl = shortLinkStatus.value?.shortUrl
        copyToClipboard(if (TextUtils.isEmpty(shortUrl)) getVideoUrl(moment) else shortUrl)
        copySuccess.setValue(true)
    }

    /** Asks the server for the moment's short link; VideoInfoCallback posts it to shortLinkStatus. */
    fun fetchShortLink() {
        // With no registered ShortLinkService nothing is requested and shortLinkStatus keeps its
        // old value; a null moment sends id 0 as the second argument.
        val service = Axis.getService(ShortLinkService::class.java) ?: return
        // The callback receives this view model through its lateinit field before the call is
        // handed to newCall.
        newCall(service.getShortLink(ShortLinkService.TYPE_VIDEO, (moment?.lMomId ?: 0).toString()),
            VideoInfoCallback<Any>().also { it.viewModel = this })
    }

    fun downloadMoment() {
        // Only moments with iType -1 are saved here; any other type returns at once.
        if (!isTypeLocal()) return
        // A previous successful save is re-emitted instead of downloading again, so observers
        // still receive the saved result.
        if (saveStatus.value?.first == true) {
            saveStatus.setValue(saveStatus.value)
            return
        }

        moment?.let { m ->
            newCall(statusVideoService?.download(m.lMomId), object : ResultCallback<Pair<Boolean, String>> {
                override fun onCallback(result: CallResult<Pair<Boolean, String>>) {
                    // On error observers get (false, "") and the error is logged; otherwise the
                    // service's pair is passed on as is.
                    if (result.error != null) {
                        saveStatus.setValue(Pair(false, ""))
                        Logger.error(result.error)
                    } else {
                        saveStatus.setValue(result.data)
                    }
                }
            })
        }
    }

    /**
     * Prefers the watermarked URL when it is non-empty, then the plain URL, then an empty string;
     * e.g. sWaterVideoUrl "" and sVideoUrl null give "".
     */
    private fun getVideoUrl(wrap: MomentWrap?): String {
        return if (!TextUtils.isEmpty(wrap?.tVideo?.sWaterVideoUrl ?: "")) {
            wrap?.tVideo?.sWaterVideoUrl.toString()
        } else {
            wrap?.tVideo?.sVideoUrl ?: ""
        }
    }

    /**
     * Looked up once during construction, unlike the services fetched on each call.
     */
    private var statusVideoService: StatusVideoService? = Axis.getService(StatusVideoService::class.java)

    /**
     * A null moment is never local, since null does not equal -1.
     */
    fun isTypeLocal() = moment?.iType == -1

    override fun onCleared() {
        super.onCleared()
        facebookShareHelper?.onDestroy()
        cancelDownload()
        cancelWatermarkService()
        // Removing the listener stops later watermark events from posting into this cleared view
        // model.
        watermarkService?.removeListener(watermarkListener)
    }

    /**
     * True only when the A/B flag postMoment is 1 and no user is logged in or no LoginService
     * exists; a missing ABTestService or A/B info gives false.
     */
    fun isPostMomentEnabled(): Boolean {
        Axis.getService(ABTestService::class.java)?.getCurAbInfo()?.let { abTestData ->
            if (abTestData.postMoment == 1) {
                val login = Axis.getService(LoginService::class.java)
                return login == null || !login.isLogin()
            }
        }
        return false
    }

    /**
     * A logged-in user owns the moment when its lUid equals the login uid. Otherwise the guid is
     * compared only if isPostMomentEnabled; a null or empty sGuid never matches.
     */
    fun isOwnMoment(): Boolean {
        var isOwnMoment = false
        val login = Axis.getService(LoginService::class.java)
        if (login != null && login.isLogin()) {
            isOwnMoment = moment?.lUid == Axis.getService(LoginService::class.java)?.getUid()
        } else if (isPostMomentEnabled()) {
            val text = moment?.sGuid
            if (!TextUtils.isEmpty(text)) {
                // Falls back to the device id when CommonService is missing or returns null.
                val guid = Axis.getService(CommonService::class.java)?.getGuid() ?: DeviceInfo.getDeviceId()
                if (text.equals(guid)) {
                    isOwnMoment = true
                }
            }
        }
        return isOwnMoment
    }

    /**
     * True only when the A/B flag videoWallpaper is 1; no service or A/B info gives false.
     */
    fun isVideoWallpaperEnabled(): Boolean {
        Axis.getService(ABTestService::class.java)?.getCurAbInfo()?.let { abTestData ->
            if (abTestData.videoWallpaper == 1) return true
        }
        return false
    }

    /**
     * Bumps the local download count and posts the moment on EventBus, then reports to the server;
     * with a null wrap only the report is sent, using id 0 and empty strings.
     */
    fun reportDownload(wrap: MomentWrap?) {
        if (null != wrap) {
            wrap.iDownloadNum++
            EventBus.getDefault().post(MomentHolder(wrap))
        }
        newCall(reportService?.reportVideoDownload(wrap?.lMomId ?: 0,
            wrap?.sMaterialId ?: "", wrap?.sMaterialType ?: ""), ReportResultCallback.instance)

    }

    /**
     * Same pattern as reportDownload, but bumps iShareNum, posts a MomentCarrier and includes the
     * share channel.
     */
    fun reportShare(wrap: MomentWrap?, channel: String) {
        if (null != wrap) {
            wrap.iShareNum++
            EventBus.getDefault().post(MomentCarrier(wrap))
        }
        newCall(reportService?.reportVideoShare(
            wrap?.lMomId ?: 0,
            wrap?.sMaterialId ?: "",
            wrap?.sMaterialType ?: "",
            channel),
            ShareReportCallback.instance
        )

    }

    fun saveToDcim(filePath: String, enterFrom: String) {
        // As in downloadMoment, a prior successful save is re-emitted rather than repeated.
        if (saveStatus.value?.first == true) {
            saveStatus.setValue(saveStatus.value)
            return
        }
        val service = Axis.getService(VideoShareService::class.java)
        newCall(service?.saveToDICM(filePath), object : ResultCallback<Pair<Boolean, String>> {
            override fun onCallback(result: CallResult<Pair<Boolean, String>>) {
                if (result.error != null) {
                    saveStatus.setValue(Pair(false, ""))
                    Logger.warn(result.error)
                } else {
                    // Depending on MediaSaver.useSavedPath, observers get the path the service
                    // returned or the original filePath, with the service's success flag either
                    // way.
                    if (MediaSaver.useSavedPath()) {
                        saveStatus.setValue(result.data)
                    } else {
                        saveStatus.setValue(Pair<Boolean, String>(
                            result.data.first, filePath))
                    }
                    // Only a successful save entered from "enter_from_popular" counts as a
                    // download of moment.
                    if (result.data.first && "enter_from_popular" == enterFrom) {
                        reportDownload(moment)
                        Logger.log("Copy VideoFile Success! ${result.data}")
                    }
                }
            }
        })
    }

    fun shareToFacebook(
        activity: Activity?,
        filePath: String,
        text: String?,
    ) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel")
                .info("shareFaceBook() Host Activity is null")
            return
        }
        // The helper is built with the first non-null activity and reused afterwards; later
        // activities are not passed to it. onCleared destroys it.
        if (facebookShareHelper == null) {
            facebookShareHelper =
                FacebookShareUtils(activity)
        }
        facebookShareHelper?.shareVideoWithTag(filePath, text, null)
    }

    fun shareToInstagram(filePath: String) {
        // The watermark service is initialized only on the first call, with that call's file, and
        // the listener is added once; later calls reuse it and only start another export. Results
        // reach shareInsStatus through watermarkListener.
        if (watermarkService == null) {
            val service = Axis.getService(IVideoWatermarkService::class.java)
            watermarkService = service
            service!!.init(null, File(filePath), 0)
            watermarkService!!.addListener(watermarkListener)
        }
        val watermark = watermarkService!!
        // A uid above 0 is sent as text, e.g. 42 becomes "42"; no login service or a uid of 0
        // sends an empty string.
        val uid = if ((Axis.getService(LoginService::class.java)?.getUid() ?: 0L) > 0L) {
            Axis.getService(LoginService::class.java)?.getUid().toString()
        } else {
            ""
        }
        watermark.exportInsMarkedVideo(uid)
    }

    /**
     * Like the other share methods below, a null activity is only logged and nothing is shared.
     */
    fun shareToInstagramApp(activity: Activity?, filePath: String) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel")
                .info("shareToInstagram() Host Activity is null")
            return
        }
        ShareUtils.shareVideoToInstagram(activity, filePath)
    }

    fun shareToMessenger2(activity: Activity?, filePath: String) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel")
                .info("shareToMessenger() Host Activity is null")
            return
        }
        ShareUtils.shareVideoToMessengerDirect(activity, filePath)
    }

    fun shareToOtherApp2(activity: Activity?, filePath: String) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel")
                .info("shareToOtherApp() Host Activity is null")
            return
        }
        // Package names handed to SystemShareUtils.shareMedia along with the file.
        val froms =
            arrayListOf("com.facebook.katana", "com.whatsapp", "com.facebook.orca", "com.ss.android.ugc.trill", "com.zhiliaoapp.musically", "com.instagram.android")
        SystemShareUtils.shareMedia(activity, filePath, froms)
    }

    fun shareToTikTok2(activity: Activity?, filePath: String) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel")
                .info("shareToTikTok() Host Activity is null")
            return
        }
        ShareHelper.shareImage(activity, filePath)
    }

    fun shareToWhatsapp2(activity: Activity?, filePath: String, text: String?) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel")
                .info("shareToWhatsapp() Host Activity is null")
            return
        }
        ShareUtils.shareMediaToWhatsapp(activity, filePath, text)
    }

    /**
     * Only logs the report result; one shared instance is passed by each reportDownload call.
     */
    class ReportResultCallback<T> : ResultCallback<Int> {
        override fun onCallback(result: CallResult<Int>?) {
            Log.d("VIDEO", "report result=${result?.data}")
        }

        companion object {
            val instance = ReportResultCallback<Any>()
        }
    }

    /**
     * Logs the same way as ReportResultCallback; reportShare passes its shared instance.
     */
    class ShareReportCallback<T> : ResultCallback<Int> {
        override fun onCallback(result: CallResult<Int>?) {
            Log.d("VIDEO", "report result=${result?.data}")
        }

        companion object {
            val instance = ShareReportCallback<Any>()
        }
    }
}
