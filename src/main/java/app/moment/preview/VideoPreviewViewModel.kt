/*
 * Backs a video preview screen. It holds the current moment and publishes favor state, download
 * progress, gallery save results, counters and template component status through LiveData. A
 * template load goes through loadTemplateByMakeSameId, which fetches the config.
 * loadFontsThenComponents then fills in font urls, and loadComponents builds download tasks whose
 * callbacks drive componentLoadStatus. The model registers with EventBus on creation and
 * unregisters in onCleared; the event handlers refresh a counter only for events about the current
 * moment.
 */
package app.moment.preview

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.cache.call.Call2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.livedata.Result
import app.livedata.SingleLiveEvent
import app.log.Logger
import app.log.Logger2
import app.video.feed.ResultState
import app.moment.holder.FlaggedMoment
import app.moment.holder.MomentBox
import app.moment.holder.MomentCarrier
import app.moment.holder.MomentHolder
import app.template.download.BaseDownloadTask2
import app.template.download.DownloadCallback
import app.template.download.EffectDownloadTask2
import app.template.download.FontDownloadTask2
import app.template.download.SydeZoVideoDownloadTask
import f.r.w.font.FontItem
import f.r.w.font.FontManager
import com.ai.fly.base.service.ReportService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.login.LoginService
import com.ai.fly.video.R
import com.ai.fly.video.VideoService
import com.ai.fly.video.VideoShareService
import com.bi.basesdk.AppService
import com.dralavo.velrenix.TemplateService
import com.dralavo.velrenix.bean.ComponentResLoadStatus
import com.dralavo.velrenix.bean.EffectItem
import com.dralavo.velrenix.bean.GetConfBymakeIdRsp
import com.dralavo.velrenix.bean.SydeZoVideo
import com.dralavo.velrenix.download.ComponentDownloadService
import com.yy.mobile.http.download.FileInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis

class VideoPreviewViewModel(context: Application) : CallViewModel(context) {

    /**
     * Used by downloadVideo to look up the failure message string.
     */
    val context: Application = context

    /**
     * Counter updates are matched against this moment's lMomId. While it is null, no counter is
     * updated, and the favor and download reports send id 0.
     */
    var moment: MomentWrap? = null
    val favorState = MutableLiveData<ResultState>()
    /**
     * Values are set with postValue. It carries an error, the local file path once the download is
     * done, COMPLETE when progress is 0, or a 0..1 progress fraction.
     */
    val downloadStatus = SingleLiveEvent<Result>()
    val saveSuccess = SingleLiveEvent<Boolean>()
    val shareCount = MutableLiveData<Int>()
    val downloadCount = MutableLiveData<Int>()
    val commentCount = MutableLiveData<Int>()

    /**
     * Kept so that cancelVideoDownload and the next downloadVideo can stop the running download.
     */
    private var videoDownloadCall: Call2? = null
    private val videoService = Axis.getService(VideoService::class.java)
    private val loginService = Axis.getService(LoginService::class.java)
    private val reportService = Axis.getService(ReportService::class.java)
    private val templateService = Axis.getService(TemplateService::class.java)


    /**
     * The config request in flight. It is cancelled before a new one starts and by
     * cancelComponentLoad.
     */
    private var confCall: Call2? = null
    /**
     * Id returned by ComponentDownloadService.startTask. cancelComponentLoad needs it to cancel
     * the component download.
     */
    private var downloadTaskId: String? = null
    val componentLoadStatus = MutableLiveData<ComponentResLoadStatus>()
    val makeSameStatus = MutableLiveData<Result>()

    /**
     * Must stay paired with the unregister in onCleared, or the bus keeps delivering events to a
     * cleared model.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Sends a play report. PlayReportCallback only logs the reply.
     */
    fun reportVideoPlay(playType: Int, playTime:Long, materialId: String, materialType: String) {
        val reportService = Axis.getService(ReportService::class.java)
        val call2 = reportService?.reportVideoPlay(playType,playTime,materialId,materialType)
        newCall(call2, PlayReportCallback)
    }


    /**
     * A stateless singleton, so every play report shares it.
     */
    object PlayReportCallback : ResultCallback<Int> {
        override fun onCallback(result: CallResult<Int>?) {
            Logger.withTag("VideoPreviewViewModel").debug("result" + result?.data)
        }
    }


    // Resolves the font urls of effects that use a font before loading the components.
    private fun loadFontsThenComponents(
        sydeZoVideo: SydeZoVideo?, data: CallResult<GetConfBymakeIdRsp>, effectMap: Map<Int, EffectItem>?
    ) {
        // Keeps only effects whose first input names a font. The order of this list matches
        // fontNames, and the callback relies on that order to pair the results back by position.
        val list = effectMap?.values?.filter {
            it.inputList?.firstOrNull()?.fontName != null
        }
        if (!list.isNullOrEmpty()) {
            // While this is true, loadTemplateByMakeSameId ignores new requests. It is cleared
            // only in the font query callback.
            fontDownloading = true
            val fontNames = list.map { it.inputList!!.firstOrNull()!!.fontName }
            newCall(FontManager.queryFontsByName(fontNames),
                object : ResultCallback<ArrayList<FontItem>> {

                    override fun onCallback(result: CallResult<ArrayList<FontItem>>?) {
                        // The i-th FontItem goes to the i-th effect. Items past the end of list
                        // are dropped, and items with a null fontPath leave fontUrl unchanged. For
                        // example, with 3 effects and 2 items returned, the third effect keeps its
                        // old fontUrl.
                        result?.data?.forEachIndexed { index, fontItem ->
                            val effect = list.getOrNull(index)
                            if (effect != null && fontItem.fontPath != null) {
                                effect.fontUrl = fontItem.fontPath
                            }
                        }
                        // Runs even when the result or its data is null, so the flag is cleared
                        // and the components still load.
                        fontDownloading = false
                        loadComponents(sydeZoVideo, data, effectMap)
                    }
                })
        } else {
            loadComponents(sydeZoVideo, data, effectMap)
        }
    }

    fun saveVideoToGallery(filePath: String, enterFrom: String) {
        // If a save already succeeded, true is emitted again without copying the file a second
        // time.
        if (saveSuccess.value == true) {
            saveSuccess.value = true
            return
        }

        val call = Axis.getService(VideoShareService::class.java)?.saveToDICM(filePath)
        newCall(call, ResultCallback {
            if (it.error != null) {
                saveSuccess.value = false
                Logger.exception(it.error)
            } else {
                // data.first is the success flag. Only successful saves entered from the popular
                // feed count as a download report.
                saveSuccess.value = it.data.first
                if (it.data.first && enterFrom == "enter_from_popular") {
                    reportDownload()
                    Logger.info("Copy VideoFile Success! " + it.data)
                }
            }
        })
    }

    fun updateCommentCount(momentWrap: MomentWrap?) {
        // Events with a null moment or a negative iType are ignored, as are moments other than the
        // current one. The share and download counters below follow the same rule.
        if (momentWrap != null && momentWrap.iType >= 0) {
            if (moment != null && moment!!.lMomId == momentWrap.lMomId) {
                commentCount.value = momentWrap.iCommentNum
            }
        }
    }

    fun updateDownloadCount(momentWrap: MomentWrap?) {
        if (momentWrap != null && momentWrap.iType >= 0) {
            if (moment != null && moment!!.lMomId == momentWrap.lMomId) {
                downloadCount.value = momentWrap.iDownloadNum
            }
        }
    }

    fun updateShareCount(momentWrap: MomentWrap?) {
        if (momentWrap != null && momentWrap.iType >= 0) {
            if (moment != null && moment!!.lMomId == momentWrap.lMomId) {
                shareCount.value = momentWrap.iShareNum
            }
        }
    }

    fun cancelVideoDownload() {
        // Does nothing when no download was started or it was already cancelled.
        if (videoDownloadCall != null && !videoDownloadCall!!.isCanceled) {
            videoDownloadCall!!.cancel()
        }
    }

    fun cancelComponentLoad() {
        // The component download is cancelled only if a task id exists. A cancel status, carrying
        // the last componentResBean, is emitted only while the status still reads as loading.
        confCall?.cancel()
        if (downloadTaskId != null) {
            Axis.getService(ComponentDownloadService::class.java)?.cancel(downloadTaskId!!)
            if (isComponentLoading()) {
                componentLoadStatus.value =
                    ComponentResLoadStatus.cancel(componentLoadStatus.value?.componentResBean)
            }
        }
    }

    fun downloadVideo() {
        // In the package variant checked here, the plain video url is used, and the method returns
        // without a request if that url is missing. Otherwise pickVideoUrl prefers the watermarked
        // url.
        val videoUrl =
            if (Axis.getService(AppService::class.java)?.isNoizzPkg() == true) {
                moment?.tVideo?.sVideoUrl ?: return
            } else {
                pickVideoUrl(moment)
            }

        // The previous download is cancelled first so that only one download reports to
        // downloadStatus.
        cancelVideoDownload()
        val shareService = Axis.getService(VideoShareService::class.java)
        videoDownloadCall = newCall(
            shareService?.downloadVideo(videoUrl),
            ResultCallback {
                if (it == null || it.error != null) {
                    val hint =
                        context.getString(R.string.str_video_download_fail_please_retry)
                    downloadStatus.postValue(Result.ofError(Exception(hint, it?.error)))
                    Logger.withTag("VideoShareBottomViewModel").error(it?.error, "downloadFile $hint")

                } else {
                    val fileInfo: FileInfo = it.data
                    // Order matters. A finished file wins first, then a progress of 0 maps to
                    // COMPLETE. Any other percentage becomes a fraction, for example mProgress 45
                    // gives 0.45.
                    when {
                        fileInfo.mIsDone -> {
                            val path: String = fileInfo.mFile.absolutePath
                            downloadStatus.postValue(Result.ofMessage(path))
                        }
                        fileInfo.mProgress == 0 -> {
                            downloadStatus.postValue(Result.COMPLETE)
                        }
                        else -> {
                            val progress: Float = 1F * (fileInfo.mProgress) / 100
                            downloadStatus.postValue(Result.ofProgress(progress))
                        }
                    }
                }
            }
        )
    }

    private fun loadComponents(
        sydeZoVideo: SydeZoVideo?,
        it: CallResult<GetConfBymakeIdRsp>,
        effectMap: Map<Int, EffectItem>?
    ) {
        // With no usable background video, success is reported at once with an empty task list.
        // Effects and fonts are then not downloaded, even if effectMap has entries.
        if (isInvalidBgVideo(sydeZoVideo)) {
            val componentResBean = Pair(it.data.data, ArrayList<BaseDownloadTask2<*>>())
            componentLoadStatus.value = ComponentResLoadStatus.success(componentResBean)
            return
        }
        // Task order is the background video first, then for each effect its effect task, followed
        // by a font task when the font is missing locally.
        val taskList = mutableListOf<BaseDownloadTask2<*>>()
        if (sydeZoVideo != null) {
            taskList.add(SydeZoVideoDownloadTask(sydeZoVideo))
        }
        if (effectMap != null) {
            for (effectItem in effectMap.entries) {
                val effect = effectItem.value
                taskList.add(EffectDownloadTask2(effect))

                val name = effect.inputList?.firstOrNull()?.fontName
                val fontManager = FontManager
                if (fontManager.isFontMissing(name)) {
                    taskList.add(FontDownloadTask2(effect))
                }
                // fontPath is set to the local font file path whenever a name exists, even if that
                // font's download task has not yet finished.
                if (name != null) {
                    effect.fontPath = fontManager.getFontFile(name).absolutePath
                }
            }
        }

        if (taskList.isNotEmpty()) {
            // If the service is unavailable, startTask is never called, downloadTaskId becomes
            // null and no status is ever emitted.
            downloadTaskId = Axis.getService(ComponentDownloadService::class.java)?.startTask(taskList.toList(),
                object : DownloadCallback<List<BaseDownloadTask2<*>>> {
                    override fun onLoading(
                        tag: Any?,
                        result: List<BaseDownloadTask2<*>>?,
                        progress: Float
                    ) {
                        componentLoadStatus.value = ComponentResLoadStatus.loading(progress)
                        Logger2.debug("VideoPreviewItemViewModel", "onLoading:progress=$progress")
                    }

                    override fun onSuccess(tag: Any?, result: List<BaseDownloadTask2<*>>?) {
                        // Each callback pairs the config data with the task list, which is the
                        // pair getLoadedData later reads back.
                        val componentResBean = Pair(it.data.data, result)
                        componentLoadStatus.value = ComponentResLoadStatus.success(componentResBean)
                    }

                    override fun onFailure(tag: Any?, result: List<BaseDownloadTask2<*>>?, e: Throwable?) {
                        val componentResBean = Pair(it.data.data, result)
                        componentLoadStatus.value = ComponentResLoadStatus.error(e, componentResBean)
                    }

                    override fun onStart(tag: Any?, result: List<BaseDownloadTask2<*>>?) {
                        val componentResBean = Pair(it.data.data, result)
                        componentLoadStatus.value = ComponentResLoadStatus.start(componentResBean)
                    }
                })
        } else {
            val componentResBean = Pair(it.data.data, ArrayList<BaseDownloadTask2<*>>())
            componentLoadStatus.value = ComponentResLoadStatus.success(componentResBean)
        }
        // The config is logged on every path that reaches here.
        Logger2.debug("VideoPreviewItemViewModel", it.data.toString())
    }

    fun isInvalidBgVideo(sydeZoVideo: SydeZoVideo?): Boolean {
        // A background video counts as invalid when it is null, has id 0, or has a null or empty
        // url.
        return sydeZoVideo == null || sydeZoVideo.id == 0L || (sydeZoVideo.url.isNullOrEmpty())
    }

    /**
     * Set by loadFontsThenComponents while the font query is pending.
     */
    var fontDownloading = false

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        // Cancels every task of the component download service when the model is cleared.
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }

    /**
     * Each subscriber maps one event type to one counter. MomentCarrier updates shares,
     * MomentHolder updates downloads and MomentBox updates comments, all on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(momentCarrier: MomentCarrier) {
        updateShareCount(momentCarrier.moment)
    }

    fun getLoadedData(): Pair<GetConfBymakeIdRsp.Data, List<BaseDownloadTask2<*>>>? {
        // Because of erasure, as? only checks for a Pair at runtime; the element types are not
        // checked. The result is null when no status or no bean is present.
        return componentLoadStatus.value?.componentResBean as? Pair<GetConfBymakeIdRsp.Data, List<BaseDownloadTask2<*>>>
    }

    fun pickVideoUrl(moment: MomentWrap?): String =
        if (!TextUtils.isEmpty(moment?.tVideo?.sWaterVideoUrl ?: "")) {
            moment?.tVideo?.sWaterVideoUrl.toString()
        } else {
            moment?.tVideo?.sVideoUrl ?: ""
        }

    fun isLoggedIn() = loginService?.isLogin == true

    /**
     * Gates both loadTemplateByMakeSameId and the cancel status in cancelComponentLoad.
     */
    fun isComponentLoading() = componentLoadStatus.value?.status == 1

    fun loadTemplateByMakeSameId(makeSameId: String) {
        // A request made while components or fonts are still loading is dropped, not queued.
        // Otherwise the previous config call is cancelled before the new one starts.
        if (!isComponentLoading() && !fontDownloading) {
            confCall?.cancel()
            confCall = newCall(
                templateService?.getConfByUmakeId(makeSameId), ResultCallback { it ->
                    val data = it?.data?.data
                    if (data != null) {
                        val sydeZoVideo: SydeZoVideo? = data.bgVideoInfo
                        val effectMap: Map<Int, EffectItem>? = data.effectItems

                        loadFontsThenComponents(sydeZoVideo, it, effectMap)
                    } else {
                        Logger2.error("VideoPreviewItemViewModel", "loadDataForVelreNix error", it?.error)
                        // A missing config produces an error status with no bean, so getLoadedData
                        // returns null afterwards.
                        componentLoadStatus.value = ComponentResLoadStatus.error(it?.error, null)
                    }
                })
        }
    }

    fun loadMaterialBySkyMediaId(makeSameId: String) {
        // Progress is posted before the request so the observer can show loading at once.
        makeSameStatus.postValue(Result.PROGRESS)
        newCall(templateService?.getConfBySkyMediaUmakeId(makeSameId),
            ResultCallback {
                // A missing response falls back to a negative code, so it takes the failure branch
                // with that code in the message.
                val code = it?.data?.code ?: -8870
                val data = it?.data?.data
                // A non-negative code with a biId posts success with the data as extra. Without a
                // biId it posts an invalid-data message.
                if (code >= 0) {
                    if (data?.biId != null) {
                        makeSameStatus.postValue(Result.ofMessageWithExtra("success", data))
                    } else {
                        makeSameStatus.postValue(Result.ofString("Invalid data.($code)"))
                    }
                } else {
                    makeSameStatus.postValue(Result.ofString("Failed to load data.($code)"))
                }
            })
    }

    fun toggleFavor(favor: Boolean) {
        val call = videoService?.postMomentFavor(moment?.lMomId ?: 0, favor)
        newCall(call, ResultCallback {
            // A missing reply or a nonzero code gives state 1, carrying the server message (or an
            // empty string) and the call error.
            if (it.data == null || it.data.code != 0) {
                favorState.value = ResultState(
                    1,
                    moment?.lMomId ?: 0,
                    favor,
                    it?.data?.data?.sMsg ?: "",
                    it.error
                )
            } else {
                favorState.value = ResultState(0, moment?.lMomId ?: 0, favor, "", null)

                // Broadcasts the new favor state so other listeners of FlaggedMoment can update.
                EventBus.getDefault().post(FlaggedMoment(favor, moment))
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(holder: MomentHolder) {
        updateDownloadCount(holder.moment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(marker: MomentBox) {
        updateCommentCount(marker.moment)
    }

    fun reportDownload() {
        // The local download count goes up first and is pushed through updateDownloadCount, so
        // downloadCount changes before the report call returns.
        moment?.apply { iDownloadNum++ }?.let { updateDownloadCount(it) }
        val call =
            reportService?.reportVideoDownload(moment?.lMomId ?: 0, moment?.sMaterialId ?: "",moment?.sMaterialType?: "" )
        newCall(call, ReportResultCallback)
    }

    /**
     * Only logs the report reply.
     */
    object ReportResultCallback : ResultCallback<Int> {
        override fun onCallback(result: CallResult<Int>?) {
            Log.d("VIDEO", "report result=" + result?.data)
        }
    }

    class EmptyHolder
    interface Marker
    class Placeholder
}
