package com.ai.material.videoeditor3.timeline

import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.timeline.ClipBean
import com.yy.bi.videoeditor.pojo.timeline.EffectBean
import com.yy.bi.videoeditor.pojo.timeline.EffectVideoBean
import com.yy.bi.videoeditor.pojo.timeline.MergedVideoRect
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.timeline.TrackBean
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import f.k0.a.a.meta.config.EffectConfig2

/**
 * Builds a timeline for a template that ships no timeline0.sky: the template video on a video
 * track, its background music on an audio track, and its effects (videoEffect, then each
 * multiVideoEffect) over the whole timeline. It also lists, for every user input file, the effects
 * that read it, so that a changed input reloads just those effects.
 *
 * All paths stay relative to the template's resource folder, as the timeline resolves them there.
 */
class TimelineConverter {

    enum class VideoEffectType {
        /** An effect drawn over the template video. */
        NormalEffect,

        /** An effect that fills the rects of a merged video (uiinfo videoConfig.mergedVideo). */
        MergedVideoEffect
    }

    class ConvertResult(val timelineConfig: TimelineConfig, val skyInputConfig: EffectConfig2)

    fun convert(
        inputBeanList: List<InputBean>?,
        videoInputBean: VideoInputBean?,
        uiInfoConf: UIInfoConf?,
        resourcePath: String?
    ): ConvertResult {
        val config = TimelineConfig()
        config.trackList = ArrayList()
        config.effectList = ArrayList()
        var nextId = 1L

        val mergedRects = uiInfoConf?.videoConfig?.mergedVideo?.videoConfig?.rect
        val effectType = if (mergedRects.isNullOrEmpty()) VideoEffectType.NormalEffect else VideoEffectType.MergedVideoEffect

        // Output size: the uiinfo output size, else the first merged rect; 0 lets the player use the video's own.
        uiInfoConf?.videoConfig?.let { vc ->
            config.videoParams.width = vc.outWidth
            config.videoParams.height = vc.outHeight
        }
        if ((config.videoParams.width <= 0 || config.videoParams.height <= 0) && !mergedRects.isNullOrEmpty()) {
            config.videoParams.width = mergedRects[0].width
            config.videoParams.height = mergedRects[0].height
        }

        val originalVolume = videoInputBean?.videoMusic?.originalMusic?.vol ?: 100
        val bgMusic = videoInputBean?.videoMusic?.bgMusic

        // The template video. It is muted when the background music replaces its sound.
        val templateVideo = videoInputBean?.videoPath
        if (!templateVideo.isNullOrEmpty()) {
            val track = TrackBean()
            track.id = nextId++
            track.name = "video"
            track.type = if (originalVolume <= 0) TrackBean.TrackType_Video_MUTE else TrackBean.TrackType_Video_NOT_MUTE
            track.layerIndex = 0
            track.clipList = arrayListOf(clip(nextId++, "video_clip", templateVideo, ClipBean.ClipType_Video, originalVolume))
            config.trackList.add(track)
        }

        // The background music.
        val musicPath = bgMusic?.path
        if (!musicPath.isNullOrEmpty()) {
            val track = TrackBean()
            track.id = nextId++
            track.name = "music"
            track.type = TrackBean.TrackType_Audio
            track.clipList = arrayListOf(clip(nextId++, "music_clip", musicPath, ClipBean.ClipType_Audio, bgMusic!!.vol))
            config.trackList.add(track)
        }

        // The effects, each over the whole timeline.
        val effectPaths = ArrayList<String>()
        videoInputBean?.videoEffect?.takeIf { it.isNotEmpty() }?.let { effectPaths.add(it) }
        videoInputBean?.multiVideoEffect?.forEach { if (!it.isNullOrEmpty() && it !in effectPaths) effectPaths.add(it) }
        for ((index, path) in effectPaths.withIndex()) {
            val effect = EffectBean()
            effect.id = nextId++
            effect.name = "effect_$index"
            effect.path = path
            effect.startTimeMs = 0
            effect.duration = -1
            // No effect parameters of its own: the effect runs with those of its file.
            effect.ofParams = HashMap()
            effect.editable = uiInfoConf?.editable ?: false
            effect.hasUserInput = !inputBeanList.isNullOrEmpty()
            effect.faceMeshConfig = uiInfoConf?.facemeshConfig
            effect.faceDetectFiles = uiInfoConf?.faceDetectFiles
                ?: uiInfoConf?.faceDetectFile?.takeIf { it.isNotEmpty() }?.let { listOf(it) }
            effect.skyEffectInputConf = uiInfoConf?.skyEffectInputConf
            // The template's own video inputs go to the first effect only.
            if (index == 0) {
                uiInfoConf?.videoConfig?.videos?.takeIf { it.isNotEmpty() }?.let { videos ->
                    effect.videoList = ArrayList(videos.map { v ->
                        EffectVideoBean().apply {
                            name = v.filePath
                            videoPath = v.videoPath
                            beginTime = v.beginTime
                            startTime = v.startTime
                            endTime = v.endTime
                            audioEnable = v.audioEnable
                        }
                    })
                }
                if (effectType == VideoEffectType.MergedVideoEffect) {
                    effect.mergedList = ArrayList(mergedRects!!.map { r ->
                        MergedVideoRect().apply { x = r.x; y = r.y; width = r.width; height = r.height }
                    })
                }
            }
            config.effectList.add(effect)
        }

        // Every input file is read by every effect: a change to it reloads them all.
        val effectNames = config.effectList.map { it.name }
        val items = ArrayList<EffectConfig2.TrackItem>()
        fun addItem(path: String?) {
            if (path.isNullOrEmpty() || items.any { it.path == path }) return
            items.add(EffectConfig2.TrackItem().apply {
                this.path = path
                skyNames = ArrayList(effectNames)
                effectPath = effectPaths.firstOrNull()
            })
        }
        inputBeanList?.forEach { bean ->
            addItem(bean.path)
            bean.multiPath?.forEach { addItem(it.path) }
        }
        val skyInputConfig = EffectConfig2()
        skyInputConfig.items = items
        return ConvertResult(config, skyInputConfig)
    }

    private fun clip(id: Long, name: String, path: String, type: Int, volume: Int): ClipBean {
        val clip = ClipBean()
        clip.id = id
        clip.name = name
        clip.path = path
        clip.type = type
        clip.startTimeMs = 0
        // A trim end of 0 or less keeps the whole file.
        clip.trimStartTimeMs = 0
        clip.trimEndTimeMs = -1
        clip.speed = 1f
        clip.volume = volume
        return clip
    }
}
