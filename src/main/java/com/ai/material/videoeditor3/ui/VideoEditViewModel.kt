/*
 * Holds the inputs of one video edit session and the configs parsed from its resource folder, and
 * turns them into encoder settings. loadOption must run first: it stores the options, acquires the
 * timeline cache entry for the input resource path, and parses uiinfo.conf, timeline0.sky and
 * skyinput0.conf. When no sky timeline is found, it converts the input beans into a timeline
 * config, writes the resulting items back to skyinput0.conf and probes the video. The getters and
 * createEncodingParams read that shared state afterwards, popTimelineUse balances the acquire, and
 * prepare copies fonts on the IO dispatcher and reports the outcome through LiveData.
 */
package com.ai.material.videoeditor3.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.timeline.TimelineConverter
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.MergedVideo
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioParams
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.SkyVideoParams
import app.timeline.TimelineControllerCache
import app.media.util.FileUtils
import app.media.util.GsonUtils
import app.media.core.probe.MediaProbe
import app.media.core.probe.RawMediaInfo
import f.k0.a.a.meta.config.EffectConfig2
import app.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class VideoEditViewModel(val appContext: Application) : AndroidViewModel(appContext) {
    /**
     * Set only by loadOption; any method reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editOption: VideoEditOptions                   // 编辑所有输入
    private var uiInfoConf: UIInfoConf? = null        // json on  material~
    private var timelineConfig: TimelineConfig? = null
    private var skyTimelineJson: SkyTimelineJSON? = null
    private var skyInputConfig: EffectConfig2? = null      // local create?
    /**
     * Filled only on the conversion path of loadOption, so it stays null when timeline0.sky was
     * parsed.
     */
    private var videoInfo: RawMediaInfo? = null

    /**
     * Prefers the height of the first rect of the merged video config; with no rects it falls back
     * to the probed height, or 0 when nothing was probed.
     */
    private fun getRectHeight(): Int? {
        return if (getMergedVideo()?.videoConfig?.rect.isNullOrEmpty()) {
            videoInfo?.height ?: 0
        } else {
            getMergedVideo()?.videoConfig?.rect?.get(0)?.height
        }
    }

    fun getVideoInfo(): RawMediaInfo? {
        return videoInfo
    }

    fun getVideoAbsolutePath() : String? {
        return getResAbsolutePath(editOption.videoInputBean.videoPath)
    }

    /**
     * Same rule as getRectHeight, for width.
     */
    private fun getRectWidth(): Int? {
        return if (getMergedVideo()?.videoConfig?.rect.isNullOrEmpty()) {
            videoInfo?.width ?: 0
        } else {
            getMergedVideo()?.videoConfig?.rect?.get(0)?.width
        }
    }

    fun getOfEffectFilepath(): String? {
        return getResAbsolutePath(editOption.videoInputBean.videoEffect)
    }

    fun getResAbsolutePath(src: String?): String? {
        return editOption.getResAbsolutePath(src)
    }

    /**
     * Compares each item's path only after resolving it to an absolute path, so srcPath must
     * already be absolute; on duplicate paths the first item wins.
     */
    fun getResBean(srcPath: String): EffectConfig2.TrackItem? {
        if (srcPath.isEmpty()) return null
        return skyInputConfig?.items?.firstOrNull { getResAbsolutePath(it.path) == srcPath }
    }

    fun getSkyTimelineJSON(): SkyTimelineJSON? {
        return skyTimelineJson
    }

    fun getTimelineConfig(): TimelineConfig? {
        return timelineConfig
    }

    /**
     * Holds a single entry keyed by the resolved effect path; the !! throws if that path resolves
     * to null.
     */
    fun getUiInfoMap(): Map<String, UIInfoConf?> {
        val map = HashMap<String, UIInfoConf?>()
        map[getOfEffectFilepath()!!] = getUiInfoConf()
        return map
    }

    fun createEncodingParams(timeline: SkyTimeline): SkyEncodingParams {
        val videoOutputBean = editOption.videoOutputBean
        val encodingParams = SkyEncodingParams().apply {
            // bps is taken as kbps, e.g. 4000 gives 4,000,000; zero or negative falls back to
            // 2,000,000.
            videoBitRate =
                if (videoOutputBean.bps > 0) videoOutputBean.bps * 1000L else 2000000L
        }
        val videoParams = SkyVideoParams().apply {
            // Without a configured fps the timeline's own frame rate is used, and the !! throws if
            // the timeline has no video params.
            frameRate = if (videoOutputBean.fps > 0) videoOutputBean.fps.toDouble() else
                timeline.videoParams!!.frameRate
            scaleMode = if (videoOutputBean.scaleMode > 0) videoOutputBean.scaleMode else
                1
            // The chain is configured width, then rect width, then 544: with width 0, no rects and
            // no probe, getRectWidth gives 0, so 544 is used.
            width = videoOutputBean.width.takeIf { it > 0 } ?: getRectWidth() ?: 0
            if (width <= 0) width = 544
            // Same chain for height, ending in 960.
            height = videoOutputBean.height.takeIf { it > 0 } ?: getRectHeight() ?: 0
            if (height <= 0) height = 960
        }
        encodingParams.apply {
            isVideoHardencode = !editOption.isUseSoftwareEncoder
            this@apply.videoParams = videoParams
            // When the timeline has no audio params, stereo at 44100 Hz is used.
            audioParams = timeline.audioParams ?: SkyAudioParams().apply {
                channelCount = 2
                sampleRate = 44100
                format = 1
            }
        }
        return encodingParams
    }

    fun getInputBeanList() = editOption.inputBeanList

    fun getMaterialId() = editOption.materialId

    fun getMaterialName() = editOption.materialName

    /**
     * return mergedVideo of the ui info config
     */
    fun getMergedVideo(): MergedVideo? {
        return uiInfoConf?.videoConfig?.mergedVideo
    }

    fun getUiInfoConf(): UIInfoConf? {
        return uiInfoConf
    }

    fun loadOption(option: VideoEditOptions) {
        editOption = option
        // The cache entry is acquired before any parsing, so a later failure still leaves it held
        // until popTimelineUse.
        pushTimelineUse()
        // Each config is parsed on its own; a failure is logged and leaves that field null instead
        // of aborting the load.
        uiInfoConf = try {
            UIInfoConf.fromFile(File(option.getResAbsolutePath("uiinfo.conf")!!))
        } catch (e: Exception) {
            Logger.error(TAG, "parse uiInfoConf failed.", e)
            null
        }

        skyTimelineJson = try {
            val tlPath = option.getResAbsolutePath("timeline0.sky")
            // A missing timeline0.sky gives null without raising, which selects the conversion
            // below.
            if (tlPath != null && !File(tlPath).exists()) {
                null
            } else tlPath?.let {
                SkyTimelineJSON.fromFilePath(it)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "parse skyTimelineJson failed.", e)
            null
        }
        skyInputConfig = try {
            EffectConfig2.load(File(getResAbsolutePath("skyinput0.conf")!!))
        } catch (e: Exception) {
            Logger.error(TAG, "parse skyInputConfig failed.", e)
            null
        }
        // Without a sky timeline, the input beans and uiInfoConf are converted into a timeline
        // config and item list; if the conversion throws, timelineConfig and skyInputConfig keep
        // their earlier values.
        if (skyTimelineJson == null) {
            var output: TimelineConverter.ConvertResult? = null
            val resourcePath = getInputResourcePath()
            try {
                output = TimelineConverter().convert(
                    editOption.inputBeanList,
                    editOption.videoInputBean,
                    uiInfoConf,
                    resourcePath
                )
            } catch (e: Exception) {
                Logger.error(TAG, "parse convert skyTimelineJson failed.", e)
            }
            output?.let {
                timelineConfig = it.timelineConfig
                skyInputConfig = it.skyInputConfig
                // Persists the converted items as JSON at the path skyinput0.conf is read from.
                FileUtils.writeStringToFile(
                    option.getResAbsolutePath("skyinput0.conf")!!,
                    GsonUtils.toJsonDefault(it.skyInputConfig.items)
                )
            }

            videoInfo = MediaProbe.probe(getVideoAbsolutePath(), false)
        }
    }

    /**
     * true if convert to timeline config by InputBeanList
     */
    fun hasTimelineConfig() = timelineConfig != null

    /**
     * The returned LiveData receives null on success; a VideoEditException is posted as is, and
     * any other exception is wrapped in one with the same message.
     */
    fun prepare(): LiveData<VideoEditException> {
        val result = MutableLiveData<VideoEditException>()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                prepareFonts()
                result.postValue(null)
            } catch (e: VideoEditException) {
                result.postValue(e)
            } catch (e: Exception) {
                result.postValue(VideoEditException(e.message, e))
            }
        }
        return result
    }

    /**
     * Must be balanced by popTimelineUse on the same inputResourcePath, so editOption must not
     * change in between.
     */
    fun pushTimelineUse() {
        val resourcePath = getInputResourcePath()
        TimelineControllerCache.acquire(resourcePath)
    }

    fun popTimelineUse() {
        val resourcePath = getInputResourcePath()
        TimelineControllerCache.release(resourcePath)
    }

    fun getInputResourcePath(): String {
        return editOption.inputResourcePath
    }

    /**
     * Beans missing either fontPath or fontName are skipped. A copy failure or an absent font file
     * is logged rather than thrown, so only the !! path resolutions can end in prepare's error
     * branch.
     */
    @Throws(VideoEditException::class)
    private fun prepareFonts() {
        val models = getInputBeanList()
        for (bean in models) {
            if (bean.fontPath.isNullOrEmpty() || bean.fontName.isNullOrEmpty()) continue
            val sourceFonFile = File(getResAbsolutePath(bean.fontPath)!!)
            val newFontFile = File(editOption.getFontPath(bean.fontName)!!)
            if (newFontFile.exists()) {
                try {
                    // Overwrites the bean's resolved fontPath with the file found under fontName.
                    newFontFile.copyTo(sourceFonFile, true)
                } catch (e: Exception) {
                    Logger.error(
                        TAG,
                        "prepareFont() failed(), sourceFile exist.",
                        VideoEditException(appContext.getString(R.string.video_editor_copy_font_fail), e)
                    )
                }
            } else {
                Logger.error(
                    TAG,
                    "prepareFont() failed(), sourceFile not exist.",
                    VideoEditException(
                        appContext.getString(R.string.video_editor_copy_font_error_no_find),
                        "copy font file failed:${newFontFile} is not exist."
                    )
                )
            }
        }
    }

    companion object {
        private const val TAG = "VideoEditViewModel"

    }
}
