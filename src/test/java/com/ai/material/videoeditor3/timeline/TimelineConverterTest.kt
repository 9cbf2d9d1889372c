/*
 * Feeds TimelineConverter a video input and two image inputs, with no timeline file, and checks
 * the tracks, the effect list and the input items it builds.
 */
package com.ai.material.videoeditor3.timeline

import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.timeline.TrackBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A template without timeline0.sky: video, music and effects become tracks, inputs map to effects. */
class TimelineConverterTest {

    @Test
    fun videoMusicAndEffectsBecomeTracksAndEffects() {
        val video = VideoInputBean().apply {
            videoPath = "video.mp4"
            videoEffect = "effect0.ofeffect"
            multiVideoEffect = listOf("effect1.ofeffect", "effect0.ofeffect")
            videoMusic = VideoInputBean.VideoMusicBean().apply {
                bgMusic = VideoInputBean.BgMusicBean().apply { path = "music.mp3"; vol = 60 }
                originalMusic = VideoInputBean.OriginalMusicBean().apply { vol = 0 }
            }
        }
        val inputs = listOf(
            InputBean().apply { path = "img0.png" },
            InputBean().apply { multiPath = mutableListOf(InputMultiBean().apply { path = "img1.png" }) }
        )

        // The resource root is "/res"; the third argument is left null.
        val result = TimelineConverter().convert(inputs, video, null, "/res")

        val tracks = result.timelineConfig.trackList
        assertEquals(2, tracks.size)
        // The original sound is off, so the video track is muted.
        assertEquals(TrackBean.TrackType_Video_MUTE, tracks[0].type)
        assertEquals("video.mp4", tracks[0].clipList[0].path)
        assertEquals(TrackBean.TrackType_Audio, tracks[1].type)
        assertEquals(60, tracks[1].clipList[0].volume)
        // The repeated effect is added once.
        assertEquals(listOf("effect0.ofeffect", "effect1.ofeffect"), result.timelineConfig.effectList.map { it.path })

        val items = result.skyInputConfig.items!!
        // The second input has no path of its own; its item comes from its multiPath entry,
        // img1.png.
        assertEquals(listOf("img0.png", "img1.png"), items.map { it.path })
        // Every input item points at the names of all the effects, not just one of them.
        assertTrue(items.all { it.skyNames == result.timelineConfig.effectList.map { e -> e.name } })
    }
}
