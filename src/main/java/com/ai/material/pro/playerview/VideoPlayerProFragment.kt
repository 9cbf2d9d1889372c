/*
 * Adds snapshot-based undo and redo to the video player fragment. initTimeline attaches the base
 * class's timeline to a TimelineRebackList, and push stores the timeline's JSON as a snapshot.
 * resetToPrevious and resetToNext step through that list while playback is paused.
 */
package com.ai.material.pro.playerview

import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import app.timeline.TimelineRebackList

class VideoPlayerProFragment : VideoPlayerFragment() {
    val rebackList = TimelineRebackList()

    fun giveupWork() {
        rebackList.moveTo(0)
    }

    override fun initTimeline(
        json: SkyTimelineJSON?,
        config: TimelineConfig?,
        inputResPath: String,
    ) {
        super.initTimeline(json, config, inputResPath)
        // The list is attached only here, after super.initTimeline has run.
        rebackList.attach(timeline)
    }

    fun push() {
        rebackList.saveSnapshot(timeline.timeline.saveToJson())
    }

    fun resetToPrevious() {
        // Playback is paused before the list moves and resumed after it.
        this.pause()
        this.rebackList.moveBack()
        this.resume()
    }

    fun resetToNext() {
        this.pause()
        this.rebackList.moveForward()
        this.resume()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
