/*
 * Backs a template-based video editor screen. init loads the options, takes a TimelineController
 * from TimelineControllerCache and parses three configuration files from the resource directory;
 * openEditSession then opens a ProEditSession through ProEditSessionManager and keeps it. Effect
 * add, remove, update, export and zip calls are passed to that session, run on background threads,
 * and publish their results through LiveData fields or LiveData passed in by the caller. init must
 * run before anything that reads proVideoOptions, and the session methods do nothing or return
 * null until a session has been opened. popTimelineUse and closeEditSession release what init and
 * openEditSession took.
 */
package com.ai.material.pro.ui

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.timeline.TimelineController
import app.timeline.TimelineControllerCache
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import f.k0.a.a.meta.config.EffectConfig2
import com.ai.material.pro.ProVideoOptions
import com.ai.material.pro.bean.EffectConfig
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.post.bean.ProEditExportParam
import com.ai.material.pro.bean.ProSessionConfig
import com.ai.material.pro.session.ProEditSession
import com.ai.material.pro.session.ProEditSessionManager
import com.ai.material.proeditor.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoOutputBean
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioParams
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyVideoParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.security.InvalidParameterException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger

class ProVideoEditViewModel(appContext: Application) : AndroidViewModel(appContext) {

    /**
     * Stays 0 until openEditSession gets a positive id from the manager; closeEditSession passes
     * whatever value is held at that point.
     */
    private var proSessionId: Int = 0
    /**
     * Parsed from skyinput0.conf in init; getResBean searches its items.
     */
    private var skyInputConfig: EffectConfig2? = null
    private var skyTimelineJson: SkyTimelineJSON? = null
    val skyTimelineJSON: SkyTimelineJSON?
        get() = skyTimelineJson
    var timelineConfig: TimelineConfig? = null
        private set
    var timelineController: TimelineController? = null
        private set

    private var uiInfoConf: UIInfoConf? = null

    var userInputData: Bundle? = null

    /**
     * The UI observes these fields and passes some of them back into methods such as addEffect and
     * exportSaveConfAndZip as the target LiveData.
     */
    val addEffectResult = MutableLiveData<EffectContext?>()
    val effectItemClickResult = MutableLiveData<EffectItem?>()
    val removeEffectsResult = MutableLiveData<List<EffectWrapper>>()
    val editEffectSelectResult = MutableLiveData<EffectItem?>()
    val exportSaveConfZipResult = MutableLiveData<ProEditExportParam?>()
    val showAddEffectLoading = MutableLiveData<Boolean>()

    /**
     * Holds the Rx subscriptions created by addEffect so that onCleared can dispose them.
     */
    private val disposableList = ArrayList<Disposable>()
    private fun autoClear(disposable: Disposable) {
        disposableList.add(disposable)
    }

    /**
     * Status codes for video export. Callers set exportVideoStatus to one of them, and
     * isExportingVideo counts only EXPORT_PRE and EXPORT_PROGRESS as an export in progress.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ExportStatus {
        companion object {
            var EXPORT_NONE = 0
            var EXPORT_PRE = 1
            var EXPORT_PROGRESS = 2
            var EXPORT_SUCCESS = 3
            var EXPORT_ERR = -1
        }
    }

    var exportVideoStatus = ExportStatus.EXPORT_NONE

    val inputResourcePath: String
        get() = proVideoOptions.inputResourcePath

    /**
     * Gives 0 when no controller is held, so exportEncodingParams falls back to its fixed size.
     */
    private val bgVideoHeight4Sky: Int
        get() = timelineController?.getVideoHeight() ?: 0

    private val bgVideoWidth4Sky: Int
        get() = timelineController?.getVideoWidth() ?: 0

    private val skyAudioParams: SkyAudioParams?
        get() = timelineController?.timeline?.audioParams

    /**
     * Gives 30.0 when any link in the chain is null, so in practice the value is never null.
     */
    private val videoFPS: Double?
        get() = timelineController?.timeline?.videoParams?.frameRate ?: 30.0

    /**
     * 通过{@link #init}初始化。
     * */
    lateinit var proVideoOptions: ProVideoOptions

    /**
     * Returns true when the first input has a segmentation type (compared without case) or a
     * non-empty sky, hair, clothes, comic or cartoon field. Returns false when there is no item or
     * no input. addEffect uses the result to decide whether to show its loading flag.
     */
    private fun isTimeConsumingToAddEffect(config: EffectConfig?): Boolean {
        val item = config?.item?.inputList?.getOrNull(0) ?: return false
        return "segmentimage".equals(item.type, true)
                || "headsegmentimage".equals(item.type, true)
                || "catdogsegment".equals(item.type, true)
                || !TextUtils.isEmpty(item.sky)
                || !TextUtils.isEmpty(item.hair)
                || !TextUtils.isEmpty(item.clothes)
                || !TextUtils.isEmpty(item.comic)
                || !TextUtils.isEmpty(item.cartoon)
    }

    fun addEffect(
        timeline: TimelineController,
        effectItem: EffectItem,
        resultLiveData: MutableLiveData<EffectContext?>?
    ) {
        // Only the first input decides both the type and the cutout status.
        val inputBean: InputBean? = effectItem.inputList?.firstOrNull()
        // Image-like inputs map to 1, video inputs and "resource" map to 2, and a missing or
        // unknown first input maps to 0. This match is case-sensitive, unlike
        // isTimeConsumingToAddEffect.
        val effectType = when (inputBean?.type) {
            "image" -> 1
            "video" -> 2
            "segmentimage" -> 1
            "headsegmentimage" -> 1
            "catdogsegment" -> 1
            "multi_image" -> 1
            "multi_video" -> 2
            "resource" -> 2
            else -> 0
        }
        // segmentation inputs need a cutout
        val cutoutStatus = when (inputBean?.type) {
            "segmentimage", "headsegmentimage", "catdogsegment" -> 1
            else -> 0
        }
        val effectConfig = EffectConfig.Builder()
            .setInputPath(null)
            .setInputType(effectType)
            .setEffectItem(effectItem)
            .setCutoutStatus(cutoutStatus)
            .build()

        if (isTimeConsumingToAddEffect(effectConfig)) {
            showAddEffectLoading.setValue(true)
        }

        // When no session is open the chain yields null, nothing is subscribed and no result is
        // published. The work runs on the io scheduler and is observed on the main thread, which
        // is why setValue can be used below.
        val disposable = editSession?.addEffect(timeline, effectConfig)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer { effectContext ->
                if (effectContext != null) {
                    // A null resultLiveData means the result is silently dropped.
                    resultLiveData?.setValue(effectContext)
                } else {
                    Logger.error(TAG, "addEffect fail", null)
                }
            }, Consumer { e ->
                Logger.error(TAG, "addEffect fail", e)
                // On error the loading flag is cleared so the UI can hide its indicator.
                showAddEffectLoading.setValue(false)
            })
        if (disposable != null) autoClear(disposable)
    }

    /**
     * Only clears the guard flag, which lets a new export start. An export coroutine that is
     * already running is not stopped and still posts its result.
     */
    fun cancelExportSaveConfAndZip() {
        isExportingConf = false
    }

    fun closeEditSession() {
        // Uses GlobalScope so the close still runs after viewModelScope has been cancelled by
        // onCleared.
        GlobalScope.launch(context = Dispatchers.IO) {
            ProEditSessionManager.closeSession(proSessionId)
        }
    }

    fun exportSaveConfAndZip(
        timeline: TimelineController,
        effectResultVideoPath: String,
        liveData: MutableLiveData<ProEditExportParam?>
    ) {
        // This guard stops a second export from starting while one is running.
        if (isExportingConf) {
            Logger.info(TAG, "exportSaveConfAndZip() is running. no need to repeat.")
            return
        }
        isExportingConf = true
        viewModelScope.launch {
            // Exceptions are caught and turned into null. The result is also null when no session
            // is open.
            val exportParam = withContext(Dispatchers.IO) {
                try {
                    editSession?.exportSaveConfAndZip(timeline)
                } catch (e: Exception) {
                    Logger.error(TAG, "exportSaveConfAndZip() failed. ", e)
                    null
                }
            }
            // The video path is attached on the main thread after the IO work. A null result is
            // posted as is, so observers must handle null.
            exportParam?.effectResultVideoPath = effectResultVideoPath
            liveData.setValue(exportParam)
            isExportingConf = false
        }
    }

    val allEffectContext: List<EffectContext>?
        get() = editSession?.getAllEffects()

    fun getEffectContext(effectWrapper: EffectWrapper?): EffectContext? {
        return editSession?.getEffectContext(effectWrapper?.skyEffectTrackId)
    }

    /**
     * Builds the export settings, falling back step by step for each value. The bit rate is bps in
     * kbps times 1000, so bps 4000 gives 4,000,000, and 0 gives 2,000,000. The frame rate is the
     * output fps, otherwise the timeline rate, otherwise 30. The size is the output size,
     * otherwise the timeline size, otherwise 544 by 960. For example, width 0 with no controller
     * gives 544.
     */
    val exportEncodingParams: SkyEncodingParams
        get() {
            val outputBean: VideoOutputBean = proVideoOptions.videoOutputBean

            val skyEncodingParams = SkyEncodingParams()
            skyEncodingParams.videoBitRate =
                if (outputBean.bps > 0) outputBean.bps * 1000L else 2000000L

            val skyVideoParams = SkyVideoParams()
            val frameRate = videoFPS
            skyVideoParams.frameRate =
                if (outputBean.fps > 0) outputBean.fps.toDouble() else if (frameRate != null && frameRate > 0) frameRate else 30.0
            skyVideoParams.scaleMode = if (outputBean.scaleMode > 0) outputBean.scaleMode else 1
            skyVideoParams.width = outputBean.width
            if (skyVideoParams.width <= 0) {
                skyVideoParams.width = bgVideoWidth4Sky
                if (skyVideoParams.width <= 0) {
                    skyVideoParams.width = 544
                }
            }
            skyVideoParams.height = outputBean.height
            if (skyVideoParams.height <= 0) {
                skyVideoParams.height = bgVideoHeight4Sky
                if (skyVideoParams.height <= 0) {
                    skyVideoParams.height = 960
                }
            }

            val useSoftEncode = proVideoOptions.isUseSoftwareEncoder
            // The software-encoder option is inverted into the hard-encode flag.
            skyEncodingParams.isVideoHardencode = !useSoftEncode
            skyEncodingParams.videoParams = skyVideoParams

            // Reuses the timeline's audio settings when they exist; otherwise builds stereo at
            // 44100 Hz with format 1.
            var skyAudioParams = this.skyAudioParams
            if (skyAudioParams == null) {
                skyAudioParams = SkyAudioParams()
                skyAudioParams.channelCount = 2
                skyAudioParams.sampleRate = 44100
                skyAudioParams.format = 1
            }

            skyEncodingParams.audioParams = skyAudioParams

            return skyEncodingParams
        }

    fun getResAbsolutePath(resourceName: String?): String? {
        return proVideoOptions.getResAbsolutePath(resourceName)
    }

    /**
     * Resolves the videoEffect entry of the input bean to an absolute path.
     */
    val ofEffectFilepath: String?
        get() = getResAbsolutePath(proVideoOptions.videoInputBean.videoEffect)

    fun getResBean(srcPath: String): EffectConfig2.TrackItem? {
        // An empty srcPath returns null.
        if (!srcPath.isNotEmpty()) return null
        val beanList: MutableList<EffectConfig2.TrackItem>? = skyInputConfig?.items
        // Compares the resolved absolute path of each track item with srcPath and returns the
        // first match. It returns null when nothing matches or when the config was not loaded.
        return beanList?.firstOrNull { getResAbsolutePath(it.path) == srcPath }
    }

    val uiInfoMap: Map<String, UIInfoConf?>
        get() {
            val map: MutableMap<String, UIInfoConf?> = HashMap()
            // A map with a single entry, keyed by the effect file path. The value is null if
            // uiinfo.conf failed to parse.
            map[ofEffectFilepath!!] = uiInfoConf
            return map
        }

    /**
     * Must be called before any member that reads proVideoOptions, because the lateinit field
     * throws otherwise. The controller taken from the cache here is handed back by popTimelineUse
     * under the same path.
     */
    fun init(option: ProVideoOptions) {
        proVideoOptions = option
        timelineController = TimelineControllerCache.acquire(inputResourcePath)

        // uiinfo.conf
        uiInfoConf = try {
            val uiInfoConfPath = option.getResAbsolutePath("uiinfo.conf")
            UIInfoConf.fromFile(File(uiInfoConfPath!!))
        } catch (e: Exception) {
            Logger.error(TAG, "parse uiInfoConf failed.", e)
            null
        }

        // timeline0.sky
        skyTimelineJson = try {
            val skyTimelinePath = option.getResAbsolutePath("timeline0.sky")
            SkyTimelineJSON.fromFilePath(skyTimelinePath!!)
        } catch (e: Exception) {
            Logger.error(TAG, "parse skyTimelineJson failed.", e)
            throw InvalidParameterException("timeline0.sky does not exist.")
        }

        // skyinput0.conf is required as well, and a failure aborts init the same way.
        skyInputConfig = try {
            val skyInputConfPath = getResAbsolutePath("skyinput0.conf")
            EffectConfig2.load(File(skyInputConfPath!!))
        } catch (e: Exception) {
            Logger.error(TAG, "parse skyInputConfig failed.", e)
            throw InvalidParameterException("skyinput0.conf does not exist.")
        }
    }

    private var isExportingConf = false
    fun isExportingConf(): Boolean? {
        return isExportingConf
    }

    private var isExportingVideo = false
    /**
     * Recomputes the answer from exportVideoStatus on every call.
     */
    fun isExportingVideo(): Boolean? {
        isExportingVideo = false
        if (exportVideoStatus == ExportStatus.EXPORT_PRE
            || exportVideoStatus == ExportStatus.EXPORT_PROGRESS
        ) {
            isExportingVideo = true
        }
        return isExportingVideo
    }

    fun moveProTrackIndex(
        timeline: TimelineController,
        changingId: String?
    ): Boolean? {
        // Returns null when no session is open.
        return editSession?.moveProTrack(timeline, changingId)
    }

    /**
     * Disposes the addEffect subscriptions. Coroutines started in viewModelScope are cancelled by
     * the ViewModel itself when it is cleared.
     */
    public override fun onCleared() {
        super.onCleared()
        for (disposable in disposableList) {
            disposable.dispose()
        }
    }

    /**
     * 打开模板使用session
     */
    fun openEditSession(): LiveData<Boolean> {
        // Creates a new LiveData on each call, so the caller must observe the instance that is
        // returned.
        val openRes = MutableLiveData<Boolean>()
        viewModelScope.launch {
            val builder = ProSessionConfig.Builder()
            builder.materialId(proVideoOptions.materialId)
            builder.patternId(proVideoOptions.patternId)
            builder.inputResourcePath(proVideoOptions.inputResourcePath)
            val sessionId: Int = withContext(Dispatchers.IO) {
                ProEditSessionManager.openSession(builder.build())
            }
            // A non-positive id means the open failed. -4 shows a dedicated string resource, and
            // any other code is shown with its number.
            if (sessionId <= 0) {
                if (sessionId == -4) {
                    ToastUtil.showToast(R.string.video_editor_orange_filter_effect)
                } else {
                    ToastUtil.showToastText("error template config ($sessionId)")
                }
                openRes.postValue(false)
                return@launch
            }

            proSessionId = sessionId
            // The session is looked up by id. If the lookup returns null, false is reported even
            // though an id was obtained.
            editSession = ProEditSessionManager.getSession(proSessionId)
            openRes.postValue(editSession != null)
        }
        return openRes
    }

    /**
     * Stays null until openEditSession succeeds. Until then every method backed by the session
     * does nothing or returns null.
     */
    var editSession: ProEditSession? = null
        private set

    fun popTimelineUse() {
        TimelineControllerCache.release(inputResourcePath)
    }

    fun removeEffect(
        timeline: TimelineController,
        effectWrapper: EffectWrapper?,
        liveData: MutableLiveData<List<EffectWrapper>>
    ) {
        // A null wrapper posts null right away and starts no background work.
        if (effectWrapper == null) {
            liveData.postValue(null)
            return
        }
        // Runs on IO, so the result is posted with postValue. The wrapper is posted even if the
        // removal threw or no session is open.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                editSession?.removeEffect(timeline, effectWrapper)
            } catch (e: Exception) {
                Logger.error(TAG, "removeEffect() failed to remove effect.", e)
            }
            liveData.postValue(listOf(effectWrapper))
        }
    }

    fun removeEffects(effectItems: List<EffectWrapper>) {
        // Uses the ViewModel's own controller. With no controller or an empty list nothing runs
        // and nothing is posted.
        val timeline = timelineController ?: return
        if (effectItems.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                editSession?.removeEffects(timeline, effectItems)
            } catch (e: Exception) {
                Logger.error(TAG, "removeEffects() failed to remove effect.", e)
            }
            // Posted whether or not the removal succeeded.
            removeEffectsResult.postValue(effectItems)
        }
    }

    /**
     * Sends two events. The first counts effects by effType: three effects of one type and one of
     * another give two entries, "3" and "1". The second sends fixed material fields.
     */
    fun reportMakeClick() {
        val map = HashMap<String, String>()
        val effNumberstat = allEffectContext
            ?.filter { it?.config?.item != null }
            ?.groupBy { it.config.item.effType }
        effNumberstat?.forEach { (key, list) ->
            map[key] = list.size.toString()
        }
        StatsReporter.getInstance().reportEvent("ProEditMakeClick", "", map)

        val map2 = HashMap<String, String>()
        map2["material_id"] = proVideoOptions.materialId
        map2["material_name"] = proVideoOptions.materialName
        map2["from"] = "pro_edit"
        map2["sdkEngine"] = "1"
        StatsReporter.getInstance().reportEvent("MaterialLocalVideoSaveBtnClick", "", map2)
    }

    fun reportMakeSuccess() {
        val map = HashMap<String, String>()
        map["material_id"] = proVideoOptions.materialId
        map["material_name"] = proVideoOptions.materialName
        map["sdkEngine"] = "1"
        map["from"] = "pro_edit"
        StatsReporter.getInstance().reportEvent("MaterialLocalVideoEditResultSuccess", "", map)
    }

    fun restoreCustomEffect() {
        // Does nothing when no timeline is held.
        val timeline = timelineController?.timeline ?: return
        editSession?.restoreCustomEffect(timeline)
    }

    fun saveCustomEffect(): Boolean {
        // Returns false when there is no timeline or no session.
        if (timelineController?.timeline == null) return false
        return editSession?.saveCustomEffect() ?: false
    }

    fun updateEffect(
        timeline: TimelineController,
        effectWrapper: EffectWrapper?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on IO. A result that is not true, including null when no session is open, only
            // logs a warning, and nothing is published to the UI.
            val best = editSession?.updateEffectTransform(timeline, effectWrapper)
            if (best != true) {
                Logger.warn(TAG, "updateEffect() failed to updateEffectTransform.")
            }
        }
    }

    fun zipProMaterialPkg(effectWrapper: EffectWrapper?): String? {
        return editSession?.zipProMaterialPkg()
    }

    /**
     * Returns the session's zip result, or null when no session is open.
     */
    fun zipProMaterialPkg(): String? {
        return editSession?.zipProMaterialPkg()
    }

    companion object {
        private const val TAG = "ProVideoEditViewModel"
    }
}
