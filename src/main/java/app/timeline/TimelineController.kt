/*
 * Builds and edits a SkyTimeline for a video editor, either from a saved timeline JSON string or
 * from a TimelineConfig bean, resolving bean paths through VideoEditOptions.getResAbsolutePath
 * against inputResPath. load creates the timeline. On the config path, applyConfig sets the video
 * parameters, createTrack adds tracks, clips, clip and track effects and transitions, and
 * timeline-level effects are added directly. Effects get descriptors from
 * buildSimpleEffectDescriptor and then receive video inputs, avatar info and face landmarks
 * detected from images. Later calls find clips or effect input items by name to swap their
 * resources, and release copies input files lying outside inputResPath into its external folder.
 */
package app.timeline

import android.graphics.BitmapFactory
import android.graphics.Rect
import app.log.Logger
import app.media.util.FileUtils
import app.media.util.recycleBitmap
import app.util4.FileUtil2
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.google.gson.Gson
import com.venus.Venus
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.timeline.EffectBean
import com.yy.bi.videoeditor.pojo.timeline.EffectVideoBean
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.timeline.TrackBean
import com.yy.bi.videoeditor.pojo.uiinfo.FaceMeshConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyAudioClip
import com.yy.skymedia.SkyClip
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyInputItem
import com.yy.skymedia.SkyOFWrapper
import com.yy.skymedia.SkyRect
import com.yy.skymedia.SkyResource
import com.yy.skymedia.SkyTimeRange
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.SkyTrack
import com.yy.skymedia.SkyTransition
import com.yy.skymedia.SkyTransitionDescriptor
import com.yy.skymedia.SkyVideoClip
import com.yy.skymedia.SkyVideoParams
import java.io.File

/**
 * inputResPath is both the root for resolving bean paths and the prefix that marks a path as
 * internal; cacheDir is handed to each new SkyTimeline.
 */
class TimelineController(val inputResPath: String, private val cacheDir: String) {


    /**
     * Set only by load; reading it earlier throws UninitializedPropertyAccessException, so every
     * method that touches timeline needs load to have run first.
     */
    lateinit var timeline: SkyTimeline
        private set

    /**
     * A non-empty skyTimelineJSON wins: the timeline is loaded from it and config is ignored.
     * Otherwise config, if present, is applied; with both null or empty the result is an empty
     * timeline. Each call constructs a new SkyTimeline and reassigns timeline.
     */
    fun load(json: SkyTimelineJSON?, config: TimelineConfig?): SkyTimeline {

        timeline = SkyTimeline(cacheDir)
        if (!json?.skyTimelineJSON.isNullOrEmpty()) {
            // The !! holds because the check above passes only when json and its string are both
            // non-null.
            timeline.loadFromJson(json!!.skyTimelineJSON, inputResPath)
            return timeline
        }
        config?.let {
            applyConfig(timeline, it)
        }

        return timeline
    }

    fun getVideoWidth(): Int {
        return timeline.videoParams.width
    }

    fun getVideoHeight(): Int {
        return timeline.videoParams.height
    }

    /**
     * External resources are copied and their input lists recommitted before clearHooks runs.
     */
    fun release() {
        copyExternalResources()
        clearHooks()
    }

    fun destroy() {
        timeline.destory()
    }

    companion object {
        private const val TAG = "TimelineController"

        /**
         * Converts a pixel Rect into fractions of the frame size. Example: left 100, top 50, 200
         * by 100 in a 1000 by 500 frame gives x 0.1, y 0.1, width 0.2, height 0.2. A null rect or
         * a zero width or height returns a default SkyRect, which also keeps the divisions away
         * from zero.
         */
        fun toNormalizedRect(clipRect: Rect?, width: Int, height: Int): SkyRect {
            val rect = SkyRect()
            if (clipRect == null || width == 0 || height == 0) {
                return rect
            }

            rect.x = clipRect.left.toDouble() / width
            rect.y = clipRect.top.toDouble() / height

            rect.width = clipRect.width().toDouble() / width
            rect.height = clipRect.height().toDouble() / height
            return rect
        }
    }

    /**
     * Tracks are added through createTrack, which appends to the timeline property rather than
     * this parameter, so the two must be the same object, as they are when load calls this.
     * Timeline-level effects are added only after all tracks.
     */
    fun applyConfig(timeline: SkyTimeline, config: TimelineConfig) {
        // 视频参数
        val videoParams = SkyVideoParams()
        videoParams.width = config.videoParams.width
        videoParams.height = config.videoParams.height
        videoParams.frameRate = config.videoParams.frameRate
        videoParams.scaleMode = config.videoParams.rotation
        timeline.videoParams = videoParams

        // Track
        config.trackList?.let { tracks ->
            for (track in tracks) {
                createTrack(track)
                Logger.debug(
                    TAG,
                    "add Track to TimeLine, track_name=" + track.name
                )
            }
        }

        // Effect
        config.effectList?.forEach { effectBean ->

            buildEffectAbsPath(effectBean?.path).let { absoluteFile ->

                if (absoluteFile.isNullOrEmpty() || !File(absoluteFile).exists() || !File(
                        absoluteFile
                    ).isFile
                ) {
                    // Effects whose path does not resolve, or does not name an existing regular
                    // file, are skipped without logging.
                    return@forEach
                }

                // addEffect may return null, in which case naming, avatar and face data are all
                // skipped for this entry.
                val effect = timeline.addEffect(
                    buildSimpleEffectDescriptor(
                        absoluteFile,
                        effectBean
                    )
                )

                effect?.let {

                    effect.setName(effectBean.name)
                    applyAvatar(it, effectBean.faceMeshConfig)

                    // Each face file goes through buildEffectAbsPath with !!, which throws
                    // NullPointerException if a path resolves to null.
                    val faceDetectFileList = effectBean?.faceDetectFiles?.map {
                        buildEffectAbsPath(it)!!
                    }
                    applyFaceData(it, faceDetectFileList)

                    Logger.debug(
                        TAG,
                        "add Effect to TimeLine, effect_name=" + effectBean.name
                    )
                }


            }

        }


    }

    /**
     * Returns null for a track type other than 1, 2 or 3, before anything is appended. Clips are
     * appended in clipList order and entries without an existing file are skipped; transitions
     * then look clips up by index in clipArray, which holds only the clips actually added, so
     * transEffect.index counts added clips rather than clipList entries.
     */
    fun createTrack(track: TrackBean): SkyTrack? {

        // 1: muted video track, 2: audio track, 3: video track
        val skyTrack = when (track.type) {
            2 -> {
                timeline.appendAudioTrack()
            }
            3 -> {
                timeline.appendVideoTrack().apply {
                    isMute = false
                }
            }
            1 -> {
                timeline.appendVideoTrack().apply {
                    isMute = true
                }
            }
            else -> return null
        }.apply { setName(track.name) }

        val clipArray = arrayListOf<SkyClip>()

        track.clipList?.forEach { clipBean ->

            buildEffectAbsPath(clipBean.path)?.let {

                if (it.isEmpty())
                    return@forEach


                val file = File(it)
                if (file.exists() && file.isFile) {
                    // A null from appendClip returns null from createTrack itself, not just
                    // skipping this clip; the track and any earlier clips stay in the timeline.
                    var skyClip = skyTrack.appendClip(
                        SkyResource(it),
                        toTimeRange(clipBean.trimStartTimeMs, clipBean.trimEndTimeMs)
                    ) ?: return null

                    // Example: startTimeMs 2500 places the clip at 2.5 seconds; 0 or less leaves
                    // it where appendClip put it.
                    val whetherPlaceClip = clipBean.startTimeMs > 0
                    if (whetherPlaceClip) {
                        skyTrack.placeClip(
                            skyClip,
                            clipBean.startTimeMs.toDouble() / 1000,
                            1
                        )
                    }

                    // name
                    skyClip.setName(clipBean.name)

                    // volume
                    when (skyClip) {
                        is SkyAudioClip -> {
                            // The bean holds volume as a percentage: 80 becomes 0.8. Clips of any
                            // other type get no volume.
                            skyClip.setVolume(clipBean.volume.toDouble() / 100)
                        }
                        is SkyVideoClip -> {
                            skyClip.setVolume(clipBean.volume.toDouble() / 100)
                        }
                    }

                    //effect
                    clipBean.effectList?.forEach { effectBean ->

                        buildEffectAbsPath(effectBean?.path)?.let { effectAbsPath ->

                            if (effectAbsPath.isEmpty()) return@forEach

                            val file = File(effectAbsPath)
                            // This return only leaves the effect loop; the clip itself is still
                            // kept and added to clipArray.
                            if (!file.exists() || !file.isFile) return@forEach

                            val descriptor = buildSimpleEffectDescriptor(
                                effectAbsPath,
                                effectBean
                            )
                            val effect = skyClip.addEffect(descriptor)

                            effect?.let {
                                effect.setName(effectBean.name)

                                // Video inputs are attached before avatar info, and applyAvatar
                                // reloads the effect after setting it.
                                applyVideoInputs(effect, effectBean.videoList)
                                applyAvatar(effect, effectBean.faceMeshConfig)

                                val faceDetectFileList = effectBean?.faceDetectFiles?.map {
                                    buildEffectAbsPath(it)!!
                                }
                                applyFaceData(it, faceDetectFileList)

                                Logger.debug(
                                    TAG,
                                    "add Effect to Clip , effect_name=" + effectBean.name
                                )
                            }
                        }

                    }

                    // Only created clips reach here, so clipArray keeps the order in which clips
                    // were added to the track.
                    clipArray.add(skyClip)
                    Logger.debug(
                        TAG,
                        "add Clip to Track , name=" + clipBean.name
                    )
                }
            }

        }


        // Transitions are considered only when at least one clip was added.
        if (clipArray.isNotEmpty()) {
            track.transEffectList?.forEach { transEffect ->

                val clip = clipArray[transEffect.index]

                buildEffectAbsPath(transEffect?.path)?.let {

                    if (it.isEmpty())
                        return@forEach

                    val file = File(it)
                    if (!file.exists() || !file.isFile) {
                        return@forEach
                    }

                    // Uses the applyTransition defaults: type 1, no ofParam, duration 1 and both
                    // clip scales 1.
                    this.applyTransition(clip, it)

                    Logger.debug(
                        TAG,
                        "add transEffect to Track , trans_name=" + transEffect.name
                    )
                }

            }
        }


        // Track-level effects come after clips and transitions, with the same file checks and
        // follow-up steps as clip effects.
        track.effectList?.forEach { effect ->

            buildEffectAbsPath(effect?.path)?.let { effectAbsPath ->

                if (effectAbsPath.isEmpty()) return@forEach

                val file = File(effectAbsPath)
                if (!file.exists() || !file.isFile) return@forEach


                val descriptor = buildSimpleEffectDescriptor(
                    effectAbsPath,
                    effect
                )

                val skyEffect = skyTrack.addEffect(descriptor)

                skyEffect?.let {
                    skyEffect.setName(effect.name)
                    applyVideoInputs(skyEffect, effect.videoList)
                    applyAvatar(skyEffect, effect.faceMeshConfig)

                    val faceDetectFileList =
                        effect?.faceDetectFiles?.map { buildEffectAbsPath(it)!! }
                    applyFaceData(it, faceDetectFileList)

                    Logger.debug(
                        TAG,
                        "add Effect to Track , effect_name=" + effect.name
                    )
                }
            }
        }

        return skyTrack
    }


    /**
     * 应用 AvatarInfo 信息
     */
    fun applyAvatar(
        skyEffect: SkyEffect,
        faceMeshConfig: FaceMeshConfig?,
    ) {
        // A null config does nothing. The three avatar paths are resolved against inputResPath
        // with !!, and the info is set only when the effect has an ofWrapper, yet reload runs
        // whenever config is non-null.
        faceMeshConfig?.let {

            skyEffect.ofWrapper?.run {
                val info = SkyOFWrapper.AvatarInfo()
                info.imagePath = buildEffectAbsPath(faceMeshConfig.avatarImagePath)!!
                info.modelPath = buildEffectAbsPath(faceMeshConfig.avatarModelPath)!!
                info.outputFilePath = buildEffectAbsPath(faceMeshConfig.avatarOutputFile)!!
                setAvatarInfo(info)
            }
            skyEffect.reload()
        }
    }

    fun applyFaceData(
        skyEffect: SkyEffect?,
        uriList: List<String>?,
    ) {
        // A null effect or a null or empty list does nothing. With exactly one path, landmarks are
        // detected from that image and handed to the ofWrapper if both exist; with more than one
        // path only a warning is logged and no face data is set.
        skyEffect?.run {
            if (uriList.isNullOrEmpty()) return@run
            if (uriList.size <= 1) {
                // 根据 path 人脸关键点数据
                detectFaceLandmarks(uriList[0])?.let { faceData ->
                    this.ofWrapper?.run {
                        setFaceFrameDataArray(faceData)
                    }
                }
            } else {
                Logger.warn(TAG, "reloadFilter() 暂不支持多张图片的人脸数据传递")
            }
        }
    }

    /**
     * Face Landmarks
     */
    fun detectFaceLandmarks(path: String): Venus.VN_FaceFrameDataArr? {
        // Decodes the image at path and asks the JalveVan instance's Venus for landmarks. Returns
        // null when decoding yields null, when the result has another type, or when any Exception
        // is thrown; the decoded bitmap is recycled in both result branches.
        return try {
            val srcBmp = BitmapFactory.decodeFile(path)
            if (srcBmp != null) {
                val result = JalveVan.getInstance().venus.getLandmarks(srcBmp)
                if (result is Venus.VN_FaceFrameDataArr) {
                    recycleBitmap(srcBmp)
                    result
                } else {
                    Logger.error(TAG, "getFaceData, getLandmarks() result is not VN_FaceFrameDataArr")
                    recycleBitmap(srcBmp)
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getFaceData failed.", e)
            null
        }
    }

    fun applyTransition(
        clip: SkyClip,
        effectAbsPath: String,
        type: Int = 1,
        ofParam: HashMap<String, Any>? = null,
        duration: Long = 1,
        beforeClipScale: Float = 1f,
        afterClipScale: Float = 1f
    ): SkyTransition? {
        // The descriptor is set as the transition after clip, and whatever setTransitionAfter
        // returns is passed back.
        val descriptor =
            buildTransitionDescriptor(effectAbsPath, type, ofParam, duration, beforeClipScale, afterClipScale)
        return clip.setTransitionAfter(descriptor)
    }

    fun reloadClipsByName(
        names: List<String>, filePath: String, startTimeMs: Long,
        endTimeMs: Long, rect: SkyRect, width: Int, height: Int
    ) {
        // For each name, only a timeline object whose objectType is 2 and which casts to SkyClip
        // gets the new resource and trim range; names that are not found are skipped. Video clips
        // are also cropped to rect and resized to width by height.
        names.forEach { name ->

            val skyObj = timeline.findObjectByName(name)
            if (skyObj == null || skyObj.objectType != 2) return@forEach

            val skyAudio = skyObj as? SkyClip
            skyAudio?.updateResource(
                SkyResource(filePath),
                toTimeRange(startTimeMs, endTimeMs)
            )

            if (skyAudio is SkyVideoClip) {
                skyAudio.setCropRect(rect)
                skyAudio.resize(width, height, 1)
                Logger.info(TAG, "reload SkyVideoClip = $name")
            }
        }

    }

    fun reloadEffectResByName(
        names: List<String>, filePath: String, startTimeMs: Long,
        endTimeMs: Long, rect: SkyRect, width: Int, height: Int
    ) {

        // names is non-nullable, so this only catches the empty list.
        if (names.isNullOrEmpty())
            return

        var skyEffect: SkyEffect? = null
        var skyEffectInput: SkyInputItem? = null
        // Collected once, so every name searches the same list in collectEffects order: timeline
        // effects first, then per track its effects and its clips' effects.
        val effectList = collectEffects()

        // For each name the first input item with that name wins. skyEffectInput is reset per
        // name; skyEffect is left at the effect where the search stopped, which is the owning
        // effect whenever a match was found.
        names.forEach {
            skyEffectInput = null

            for (i in 0 until effectList.size) {
                skyEffect = effectList[i]

                if (skyEffect?.inputList != null) {
                    for (j in 0 until skyEffect!!.inputList!!.numberOfItems()) {
                        if (it == skyEffect!!.inputList!!.getItemAt(j)?.name) {
                            skyEffectInput = skyEffect!!.inputList!!.getItemAt(j)
                            break
                        }
                    }
                }

                if (skyEffectInput != null) {
                    break
                }

            }

            if (skyEffectInput != null) {
                // The resource is swapped, cropped and resized, then committed on the owning
                // effect's inputList.
                skyEffectInput!!.setAsResource(
                    SkyResource(filePath),
                    toTimeRange(startTimeMs, endTimeMs)
                )

                skyEffectInput!!.setCropRect(rect)
                skyEffectInput!!.resize(width, height, 1)

                skyEffect!!.inputList?.commit()

                Logger.info(TAG, "reload reloadFilterResByName success with $it")
            } else {
                Logger.warn(TAG, "reload reloadFilterResByName fail with $it")
            }
        }
    }

    fun reloadFilter2(
        skyFilter: SkyEffect,
        modificationCollector: ModificationCollector,
        conf: UIInfoConf?
    ): Boolean {

        // Reloads the filter, then sets face data from the collected files, then avatar info,
        // which reloads again when conf has a facemesh config. Always returns true.
        skyFilter.reload()

        val uriList = collectFaceFiles(modificationCollector, conf)
        applyFaceData(skyFilter, uriList)

        applyAvatar(skyFilter, conf?.facemeshConfig)

        return true
    }

    fun collectFaceFiles(
        modificationCollector: ModificationCollector,
        conf: UIInfoConf?
    ): ArrayList<String>? {
        // 是否需要传递人脸点位数据
        val fileList = ArrayList<String>().apply {
            // The single faceDetectFile comes first, followed by the faceDetectFiles list;
            // duplicates are kept.
            conf?.faceDetectFile?.let {
                add(it)
            }
            conf?.faceDetectFiles?.let {
                addAll(it)
            }
        }
        // Returns null rather than an empty list when conf is null or names no face files.
        if (fileList.isEmpty())
            return null
        val uriList = ArrayList<String>()
        // Filter 作用的主体
        fileList.forEach {
            // 获取 originalFile (data Path)
            val originalFile = buildEffectAbsPath(it)!!
            // Each path is resolved against inputResPath (the !! throws if it resolves to null)
            // and replaced by the collector's dstPath when a modification exists for it. The log
            // below prints the bean paths, not the resolved ones.
            modificationCollector.findModification(originalFile)?.dstPath?.run {
                // 如果有，使用 Modification Path
                uriList.add(this)
            } ?: run {
                // 如果没有，使用 originalFile
                uriList.add(originalFile)
            }
        }
        Logger.info(TAG, "getFaceDetectFileList() ${fileList.joinToString()}")
        return uriList
    }

    /**
     * Differs from buildSimpleEffectDescriptor in two ways: the params also carry an inputList
     * from buildInputConf, and a non-empty mergedList switches type to 4 with cropRect even when
     * videoList is set. Without a bean, no time range is set and only type, effectPath and the
     * layout flag are passed.
     */
    fun buildEffectDescriptor(
        effectAbsPath: String,
        effectBean: EffectBean?
    ): SkyEffectDescriptor {
        val effectDescriptor = SkyEffectDescriptor()
        effectDescriptor.effectClassName = SkyApi.OrangeEffectClassName

        effectBean?.run {
            effectDescriptor.timeRange = SkyTimeRange(
                startTimeMs / 1000.0,
                if (duration > 0) (startTimeMs + duration) / 1000.0 else -1.0
            )

            // An effect with no user input (the pro editor's stickers) has no ofParams.
            val skyOFParams = HashMap<String, Any?>()
            skyOFParams["type"] = 7
            skyOFParams["effectPath"] = effectAbsPath
            skyOFParams["ofParam"] = ofParams
            skyOFParams["useTrackLayoutAndTransform"] = true
            // buildInputConf may rewrite effectBean.skyEffectInputConf in place and return that
            // same list.
            skyOFParams["inputList"] = buildInputConf(effectAbsPath, effectBean)
            effectDescriptor.params = skyOFParams

            if (mergedList != null && mergedList.isNotEmpty()) {
                effectDescriptor.params?.let {
                    it["type"] = 4
                    it["cropRect"] = mergedList
                }
            }

            val json = Gson().toJson(effectDescriptor.params)
            Logger.info(TAG, json)
        } ?: run {
            val skyOFParams = HashMap<String, Any>()
            skyOFParams["type"] = 7
            skyOFParams["effectPath"] = effectAbsPath
            skyOFParams["useTrackLayoutAndTransform"] = true
            effectDescriptor.params = skyOFParams
        }
        return effectDescriptor
    }



    /**
     * Scans every effect input item whose resource path does not start with inputResPath and whose
     * resource is available. Because needsClip returns false, neither logging branch is taken, so
     * each such file is copied under inputResPath/external and the item is pointed at the copy
     * with its trim range kept. The input list is committed after each copied item.
     */
    fun copyExternalResources() {
        collectEffects().forEach { skyEffect ->
            skyEffect.inputList?.let {
                for (i in 0 until it.numberOfItems()) {
                    val item = it.getItemAt(i) ?: continue
                    val resourcePath = item.resource?.path ?: continue;

                    if (isExternalPath(resourcePath) && item.resource.isAvailable) {
                        if (isVideoPath(resourcePath) && needsClip()) {
                            // For now, nothing to do
                            Logger.info(TAG, "isVideoPath and needClip $resourcePath")
                        } else if (isAudioPath(resourcePath) && needsClip()) {
                            // For now, nothing to do
                            Logger.info(TAG, "isAudioPath and needClip $resourcePath")
                        } else {
                            Logger.info(TAG, "otherResPath, try copy. $resourcePath")
                            val targetPath = buildExternalPath(resourcePath)
                            FileUtils.copyFileByPath(resourcePath, targetPath)
                            item.setAsResource(
                                SkyResource(targetPath),
                                item.trimRange
                            )

                            it.commit()
                        }
                    }
                }
            }
        }
    }

    fun needsClip(): Boolean {
        return false
    }

    // ----------------------工具类方法---------

    fun toTimeRange(startTimeInMs: Long, endTimeInMs: Long): SkyTimeRange {
        // Converts milliseconds to seconds; a start at or below 0 becomes 0.0 and an end at or
        // below 0 becomes -1.0. Example: 1500 and 0 give 1.5 and -1.0.
        return SkyTimeRange(
            if (startTimeInMs <= 0) 0.0 else (startTimeInMs.toDouble() / 1000),
            if (endTimeInMs <= 0) -1.0 else (endTimeInMs.toDouble() / 1000)
        )
    }

    fun isVideoPath(srcVideoPath: String): Boolean {
        val videoSuffix = arrayOf(
            ".wmv",
            ".avi",
            ".asf",
            ".mpeg",
            ".mpg",
            ".rm",
            ".rmvb",
            ".ram",
            ".cpk",
            ".flv",
            ".mp4",
            ".3gp",
            ".mov",
            ".divx",
            ".dv",
            ".vob",
            ".mkv",
            ".qt",
            ".fli",
            ".flc",
            ".f4v",
            ".m4v",
            ".mod",
            ".m2t",
            ".swf",
            ".webm",
            ".mts",
            ".m2ts",
        )

        var isVideo = false;
        // Suffixes are matched case-insensitively against the end of the path only, so clip.MP4
        // counts as video.
        for (s in videoSuffix) {
            if (srcVideoPath.endsWith(s, true)) {
                isVideo = true;
                break;
            }
        }
        return isVideo
    }

    fun isAudioPath(srcAudioPath: String): Boolean {
        val audioSuffix = arrayOf(
            ".m4a",
            ".mp3",
            ".wma",
            ".flac",
            ".ape",
            ".aac",
            ".wav",
            ".ogg",
            ".alac"
        )
        var isAudio = false;
        // Same case-insensitive suffix match as isVideoPath, over the audio list.
        for (s in audioSuffix) {
            if (srcAudioPath.endsWith(s, true)) {
                isAudio = true;
                break;
            }
        }
        return isAudio;
    }

    fun removeEffect(skyEffect: SkyEffect?): Unit? {
        // Returns null without doing anything for a null effect.
        return skyEffect?.removeFromOwner()
    }

    fun clearHooks() {
    }

    fun buildInputConf(effectAbsPath: String, effectBean: EffectBean):List<Any> {
        // Relative input paths here are resolved against the folder that holds the effect file,
        // not against inputResPath.
        val file = File(effectAbsPath)
        val skyEffectInputConf = ArrayList<Any>()
        // With no configured inputs, the list is built as a background marker, then a video map if
        // videoList is non-empty, then a user marker if hasUserInput.
        if(FileUtil2.isEmpty(effectBean.skyEffectInputConf)){
            skyEffectInputConf.add("skymedia://background")
            val videoList = effectBean.videoList
            if (!videoList.isNullOrEmpty()) {
                // file.parent!! throws if effectAbsPath has no parent directory.
                skyEffectInputConf.add(buildVideoMap(file.parent!!, videoList))
            }

            if (effectBean.hasUserInput) {
                skyEffectInputConf.add("skymedia://user")
            }
        }else {
            // Otherwise each map entry whose filePath resolves to an existing regular file gets
            // that absolute path written back in place; other entries and non-map items are left
            // unchanged, and the bean's own list is returned.
            for (skyEffectInputItem in effectBean.skyEffectInputConf) {
                if(skyEffectInputItem is MutableMap<*,*>) {
                    skyEffectInputItem as MutableMap<String,Any?>
                    val path = VideoEditOptions.getResAbsolutePath(file.parent, skyEffectInputItem["filePath"]?.toString())
                    if (path.isNullOrEmpty()) {
                        continue
                    }

                    val videoFile = File(path)
                    if (!videoFile.exists() || !videoFile.isFile) {
                        continue
                    }
                    Logger.debug(TAG, "path---->$path")
                    skyEffectInputItem["filePath"] = path
                }
            }
            return effectBean.skyEffectInputConf
        }
        return skyEffectInputConf
    }

    /**
     * Relative videoPath values are resolved against filePath, and entries that do not name an
     * existing regular file are skipped. Valid entries write beginTime, endTime and filePath into
     * a single LinkedHashMap.
     */
    fun buildVideoMap(filePath: String, list: List<EffectVideoBean>): Map<String, Any?> {
        val videoMap: MutableMap<String, Any?> = LinkedHashMap()
        for (i in list.indices) {
            val path = VideoEditOptions.getResAbsolutePath(filePath, list[i].videoPath)
            if (path.isNullOrEmpty()) {
                continue
            }

            val videoFile = File(path)
            if (!videoFile.exists() || !videoFile.isFile) {
                continue
            }
            Logger.debug(TAG, "path---->$path")
            videoMap["beginTime"] = list[i].beginTime
            videoMap["endTime"] = list[i].endTime
            videoMap["filePath"] = path
        }
        return videoMap
    }

    /**
     * Needs a non-empty list and an effect with an inputList. The list is grown to the number of
     * videos plus one; item 0 becomes the user input and video k goes to item k+1. Example: two
     * videos give three items, the user at 0 and the videos at 1 and 2. commit runs once, after
     * all items are set.
     */
    fun applyVideoInputs(skyEffect: SkyEffect, videoList: List<EffectVideoBean>?) {
        if (videoList == null || videoList.isEmpty()) return
        val inputList = skyEffect.inputList ?: return
        var inputIndex = 0
        val initialIndex = inputIndex
        inputList.ensureNumber(videoList.size + initialIndex + 1)
        inputList.getItemAt(initialIndex)?.setAsUser()

        for (video in videoList) {

            val currentIndex = inputIndex++
            val QEffectWrapper = inputList.getItemAt(currentIndex + 1)
            QEffectWrapper?.setName(video.name)

            val qEffect = inputList.getItemAt(currentIndex + 1)
            // Each video path is resolved against inputResPath with !!, and trimmed by toTimeRange
            // from startTime and endTime.
            qEffect?.setAsResource(
                SkyResource(buildEffectAbsPath(video.videoPath)!!),
                toTimeRange(video.startTime, video.endTime)
            )
        }
        inputList.commit()
    }

    fun collectEffects(): ArrayList<SkyEffect> {
        // Returns a new list: timeline-level effects first, then for each track its own effects
        // followed by the effects of each of its clips.
        val effectList = arrayListOf<SkyEffect>()
        effectList.addAll(this.timeline.effects)
        this.timeline.getTracks().forEach {
            effectList.addAll(it.getEffects())
            it.getClips().forEach { clip ->
                effectList.addAll(clip.getEffects())
            }
        }
        return effectList
    }

    /**
     * 获取待生成文件的实际绝对路径
     *
     * @param srcFilePath 原始视频路径
     * @return data/.../external/...
     */
    fun buildExternalPath(srcFilePath: String): String {
        // Example: /a/b/photo.png becomes inputResPath/external/<current millis>_photo.png; the
        // millisecond prefix keeps copies of files with the same name apart unless made within the
        // same millisecond.
        val originalFile = File(srcFilePath)
        val fileName =
            "external" + File.separator + System.currentTimeMillis() + "_" + originalFile.name;
        return File(inputResPath, fileName).absolutePath
    }

    fun isExternalPath(srcPath: String): Boolean {
        // Case-sensitive prefix check against inputResPath; any path not starting with it,
        // relative ones included, counts as external.
        return !srcPath.startsWith(inputResPath, false)
    }

    fun buildEffectAbsPath(videoPath: String?): String? {
        // Every bean path in this class is resolved through here against inputResPath.
        return VideoEditOptions.getResAbsolutePath(inputResPath, videoPath)
    }

    /**
     * Without a bean, only type 7, effectPath and the layout flag are set, with no time range.
     * With one, mergedList switches type to 4 and adds cropRect only when videoList is null or
     * empty; video inputs are attached separately by applyVideoInputs.
     */
    fun buildSimpleEffectDescriptor(
        effectAbsPath: String,
        effectBean: EffectBean?
    ): SkyEffectDescriptor {
        val effectDescriptor = SkyEffectDescriptor()
        effectDescriptor.effectClassName = SkyApi.OrangeEffectClassName


        effectBean?.run {

            // Example: startTimeMs 2000 and duration 3000 give 2.0 to 5.0 seconds; a duration of 0
            // or less gives an end of -1.0.
            effectDescriptor.timeRange = SkyTimeRange(
                startTimeMs / 1000.0,
                if (duration > 0) (startTimeMs + duration) / 1000.0 else -1.0
            )

            val skyOFParams = HashMap<String, Any>()
            skyOFParams["type"] = 7
            skyOFParams["effectPath"] = effectAbsPath
            skyOFParams["ofParam"] = ofParams
            skyOFParams["useTrackLayoutAndTransform"] = true
            effectDescriptor.params = skyOFParams

            if (videoList.isNullOrEmpty()) {
                if (mergedList != null && mergedList.isNotEmpty()) {
                    effectDescriptor.params?.let {
                        it["type"] = 4
                        it["cropRect"] = mergedList
                    }
                }
            }

            // The params are serialized with Gson only to be logged.
            val json = Gson().toJson(effectDescriptor.params)
            Logger.info(TAG, "parseSkyEffectDescriptor() : $json")
        } ?: run {
            val skyOFParams = HashMap<String, Any>()
            skyOFParams["type"] = 7
            skyOFParams["effectPath"] = effectAbsPath
            skyOFParams["useTrackLayoutAndTransform"] = true
            effectDescriptor.params = skyOFParams
        }

        return effectDescriptor
    }

    fun buildTransitionDescriptor(
        effectPath: String,
        type: Int,
        ofParam: HashMap<String, Any>?,
        duration: Long,
        beforeClipScale: Float,
        afterClipScale: Float
    ): SkyTransitionDescriptor {
        // ofParam is put into params only when non-null. duration is converted to Double
        // unchanged, so the default of 1 from applyTransition stays 1.
        val params: MutableMap<String, Any> = HashMap()
        params["effectPath"] = effectPath
        params["type"] = type
        ofParam?.let {
            params["ofParam"] = ofParam
        }
        val skyTransitionDescriptor = SkyTransitionDescriptor()
        skyTransitionDescriptor.effectClassName = SkyApi.OrangeTransitionClassName
        skyTransitionDescriptor.duration = duration.toDouble()
        skyTransitionDescriptor.afterClipScale = afterClipScale
        skyTransitionDescriptor.beforeClipScale = beforeClipScale
        skyTransitionDescriptor.params = params
        return skyTransitionDescriptor
    }

}
