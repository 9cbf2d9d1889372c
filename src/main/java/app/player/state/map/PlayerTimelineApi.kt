/*
 * Declares what a player gives its host on the timeline: building it from a timeline JSON, a
 * config and an input resource path, reading the position and the durations, appending, finding
 * and removing tracks, and exporting to a file with encoding parameters, synchronously or not,
 * with an optional callback that cancelExport can cut short.
 */
package app.player.state.map

import app.lyric.constants.ExportCallback
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.skymedia.SkyAudioTrack
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTrack
import com.yy.skymedia.SkyVideoTrack
import java.io.File

/**
 * Timeline side of a player: loading, track editing, durations in milliseconds and export.
 */
interface PlayerTimelineApi {
    val currentTimeMs: Long
    val timeLineDurationMs: Long
    val videoDurationMs: Long
    val audioDurationMs: Long
    val tracks: Array<SkyTrack?>?

    fun initTimeline(json: SkyTimelineJSON?, config: TimelineConfig?, inputResPath: String)
    fun exportVideo(file: File, encodingParams: SkyEncodingParams, async: Boolean, callback: ExportCallback?)
    fun cancelExport()
    fun removeTrack(track: SkyTrack)
    fun appendVideoTrack(): SkyVideoTrack?
    fun appendAudioTrack(): SkyAudioTrack?
    fun numberOfTracks(): Int
    fun findTrackByName(name: String): SkyTrack?
}
