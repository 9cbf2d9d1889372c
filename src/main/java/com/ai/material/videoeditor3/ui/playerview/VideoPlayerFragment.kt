/*
 * Hosts a SkyEditPlayerView and drives it from a TimelineController, exposing timeline, effect and
 * playback control to callers through the implemented player APIs. onViewCreated binds the player,
 * and initTimeline must then run before the first onResume: it takes a controller from
 * TimelineControllerCache or builds, loads and registers one, attaches its timeline, and installs
 * the listeners. The surface callback sets isPlayerPrepared and replays a start that was deferred
 * through needPlayWhenPrepared. Lifecycle hooks detach the timeline on pause, reattach it on
 * resume and release the cache entry on destroy. Play-state changes flow into isPlayingLiveData
 * and the play button's visibility.
 */
package com.ai.material.videoeditor3.ui.playerview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.editor.ads.SurfaceStateHandler
import app.editor.modification.Modification
import app.log.Logger
import app.lyric.constants.ExportCallback
import app.player.state.map.PlayerControlApi
import app.player.state.map.PlayerEffectApi
import app.player.state.map.PlayerTimelineApi
import app.timeline.TimelineController
import app.timeline.TimelineControllerCache
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.VEBaseFragment
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioTrack
import com.yy.skymedia.SkyEditPlayerView
import com.yy.skymedia.SkyEditPlayerView.OnPlayStateListener
import com.yy.skymedia.SkyEditPlayerView.PlayState
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTrack
import com.yy.skymedia.SkyVideoTrack
import java.io.File

open class VideoPlayerFragment : VEBaseFragment(), PlayerTimelineApi, PlayerEffectApi, PlayerControlApi {
    /**
     * Bound in onViewCreated, so any method that touches it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var player: SkyEditPlayerView
    /**
     * Assigned only in initTimeline and possibly shared with other users through
     * TimelineControllerCache, keyed by its input path; onResume, onPause and onDestroy all read
     * it.
     */
    private lateinit var timelineController: TimelineController

    /**
     * Tracks surface readiness, not media state: true only between setSurfaceReady(true) and
     * surfaceDestroyed.
     */
    private var isPlayerPrepared = false
    /**
     * Set when a start is requested before the surface is ready, or when the surface is
     * destroyed during playback; the surface callback replays startPlay.
     */
    private var needPlayWhenPrepared = false
    /**
     * Captured in onPause as whether the player was playing at that moment; onResume calls
     * resume() when it is set.
     */
    private var needPlayWhenResume = false
    /**
     * Consulted on every play-state change and in onViewCreated and onPause, so turning it off
     * stops the play button from being shown again.
     */
    private var enablePlayButton = true
    /**
     * Read when the player view is tapped, so changes take effect on the next tap.
     */
    private var enableTouchToPause = true
    private val viewModel: VideoPlayerViewModel by viewModels()

    /**
     * Written only from the play-state listener; assigning LiveData.value must happen on the main
     * thread.
     */
    private val isPlayingMutable = MutableLiveData<Boolean>()

    /**
     * Queries the player directly, so it can be true before the Playback callback has updated
     * isPlayingLiveData.
     */
    val isPlaying: Boolean
        get() = player.isPlaying()

    val isPlayingLiveData: LiveData<Boolean>
        get() = isPlayingMutable

    /**
     * 视频播放的当前时间，单位毫秒
     */
    val currentPositionMs: Long
        get() = (player.currentTime * 1000).toLong()

    /**
     * 时间编辑轨道当前的时间，单位毫秒
     */
    override val currentTimeMs: Long
        get() = (timelineController.timeline.currentTime * 1000).toLong()

    /**
     * 时间编辑轨道的 Duration, 单位毫秒
     */
    override val timeLineDurationMs: Long
        get() = (timelineController.timeline.duration * 1000).toLong()

    /**
     * 视频的总时长，单位毫秒
     */
    override val videoDurationMs: Long
        get() = (timelineController.timeline.videoDuration * 1000).toLong()

    /**
     * 音频的总时长，单位毫秒
     */
    override val audioDurationMs: Long
        get() = (timelineController.timeline.audioDuration * 1000).toLong()

    /**
     * Reading this before initTimeline throws, because the controller is lateinit.
     */
    val timeline: TimelineController
        get() = timelineController

    override val tracks: Array<SkyTrack?>?
        get() = timelineController.timeline.tracks



    /* ---------------------------------------------- * Time Line ----------------------------------------------*/

    override fun initTimeline(
        json: SkyTimelineJSON?,
        config: TimelineConfig?,
        inputResPath: String
    ) {
        // A cache hit reuses an already-loaded controller, so json and config are used only when
        // no controller exists yet for inputResPath.
        val cacheKeeper = TimelineControllerCache
        if (cacheKeeper.hasController(inputResPath)) {
            // The non-null assertion relies on acquire returning a controller whenever
            // hasController has just reported one.
            this.timelineController = cacheKeeper.acquire(inputResPath)!!
        } else {
            // Materials are cached under <cacheDir>/sky_material_cache.
            val cacheDir = appContext.cacheDir
            val cachedResPath =
                cacheDir.absolutePath + File.separator + "sky_material_cache"
            timelineController = TimelineController(inputResPath, cachedResPath)
            // The controller is loaded before it is registered, so later lookups for the same path
            // get a loaded timeline.
            timelineController.load(json, config)
            cacheKeeper.register(inputResPath, this.timelineController)
        }
        // Must follow the assignment above, since both cache branches end with timelineController
        // set.
        player.attachTimeline(this.timelineController.timeline)
        player.setNumberOfLoops(-1)
        // Pause shows the play button and emits false; Playback hides it and emits true; any other
        // state leaves both unchanged.
        player.onPlayStateListener = object : OnPlayStateListener {
            override fun onPlayStateChanged(
                sender: SkyEditPlayerView?,
                playState: PlayState?
            ) {
                when (playState) {
                    PlayState.Pause -> {
                        if (enablePlayButton) {
                            // After the view is destroyed, view is null and the visibility change
                            // is skipped.
                            val playBtn =
                                view?.findViewById<AppCompatImageView>(R.id.playButton)
                            playBtn?.isVisible = true
                        }
                        isPlayingMutable.value = false
                    }

                    PlayState.Playback -> {
                        if (enablePlayButton) {
                            val playBtn =
                                view?.findViewById<AppCompatImageView>(R.id.playButton)
                            playBtn?.isVisible = false
                        }
                        isPlayingMutable.value = true
                    }

                    else -> {}
                }
            }
        }
        // Completion only logs, and progress updates are discarded.
        player.onCompletionListener = CompletionLogListener
        player.onProgressListener = NoOpProgressListener
        player.onSurfaceHolderCallback = object : SurfaceStateHandler() {
            override fun setSurfaceReady(isSurfaceReady: Boolean) {
                Logger.info(
                    TAG,
                    "onSurfaceChanged, isPrepared=" + isSurfaceReady + ", needPlay=" + needPlayWhenPrepared
                )
                // Set before the check so that startPlay passes its readiness guard.
                this@VideoPlayerFragment.isPlayerPrepared = isSurfaceReady
                if (isSurfaceReady && needPlayWhenPrepared) {
                    // startPlay clears needPlayWhenPrepared only when it actually plays; if the
                    // fragment is hidden, the flag stays set and the next ready surface tries
                    // again.
                    startPlay()
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                // Base handling runs first, then the state below marks the surface as gone so
                // later startPlay calls are deferred.
                super.surfaceDestroyed(holder)
                isPlayerPrepared = false
                // Keep a pending start, or ask for one only if still playing, once the surface comes back.
                needPlayWhenPrepared = needPlayWhenPrepared || isPlaying
            }
        }
    }

    override fun exportVideo(
        file: File,
        encodingParams: SkyEncodingParams,
        async: Boolean,
        callback: ExportCallback?
    ) {
        // The live timeline is exported with async and callback passed through unchanged;
        // cancelExport cancels through the same view model.
        viewModel.exportVideo(
            timelineController.timeline,
            file,
            encodingParams,
            async,
            callback
        )
    }


    override fun cancelExport() {
        viewModel.cancelExport()
    }

    override fun removeTrack(track: SkyTrack) {
        timelineController.timeline.removeTrack(track)
    }

    /* ---------------------------------------------- * Player Control ----------------------------------------------*/

    fun startPlay() {
        // Without a surface, the request is remembered and replayed by setSurfaceReady rather than
        // sent to the player.
        if (!isPlayerPrepared) {
            Logger.info(
                TAG,
                "play() is called, but the player not ready."
            )
            needPlayWhenPrepared = true
            return
        }
        // A request made while the fragment is hidden is dropped without setting
        // needPlayWhenPrepared, so nothing replays it.
        if (!isVisible) {
            Logger.info(
                TAG,
                "play() is called, but fragment is not visible"
            )
            return
        }
        // startPlay always restarts from 0 seconds, whereas resume continues from the current
        // position.
        player.seek(0.0)
        player.play()
        Logger.info(
            TAG,
            "play() is called normally."
        )
        // Clearing the flag here stops a later surface recreation from restarting playback a
        // second time.
        needPlayWhenPrepared = false
    }

    fun setNumberOfLoops(numberOfLoops: Int) {
        player.setNumberOfLoops(numberOfLoops)
    }

    fun pause() {
        // Returns before clearing needPlayWhenPrepared, so a pending start survives a pause issued
        // while hidden.
        if (!isVisible) {
            Logger.info(
                TAG,
                "pause() is called, but fragment is not visible"
            )
            return
        }
        // The player is paused only while the surface is ready.
        if (isPlayerPrepared) {
            Logger.info(
                TAG,
                "pause() is called, but the player not ready."
            )
            player.pause()
        }
        Logger.info(
            TAG,
            "pause() is called normally."
        )
        // Cancels any deferred start, so a pause issued before the surface is ready stops the
        // later automatic startPlay.
        needPlayWhenPrepared = false
    }

    fun resume() {  // TODO: 需要检查准备状态吗
        if (!isVisible) {
            Logger.info(
                TAG,
                "resume() is called, but fragment is not visible"
            )
            return
        }
        // Unlike startPlay, this neither seeks nor consults isPlayerPrepared or
        // needPlayWhenPrepared.
        player.play()
    }

    fun seekTo(timeMs: Long) { // TODO: 需要检查准备状态吗
        if (!isVisible) {
            Logger.info(
                TAG,
                "seekTo() is called, but fragment is not visible"
            )
            return
        }
        // Milliseconds become fractional seconds, for example 1500 becomes 1.5 because the divisor
        // is a Double.
        player.seek(timeMs / 1000.0)
    }

    /* ---------------------------------------------- * Fragment Life Cycle ----------------------------------------------*/

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.video_editor_3_video_player_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initTimeline depends on this binding, so it can only run after onViewCreated.
        player = requireView().findViewById(R.id.skyEditPlayerView)
        // Tapping the video only pauses; a tap while paused or with touch-to-pause disabled does
        // nothing.
        player.setOnClickListener { v: View? ->
            if (isPlaying && enableTouchToPause) {
                pause()
            }
        }
        val playButton = requireView().findViewById<AppCompatImageView>(R.id.playButton)
        playButton?.isVisible = enablePlayButton
        // Both lookups use R.id.playButton, so the visibility above and this click handler apply
        // to the same view.
        val playButtonIcon = requireView().findViewById<ImageView>(R.id.playButton)
        // The button toggles with resume(), so playback continues from the current position
        // instead of restarting as startPlay would.
        playButtonIcon?.setOnClickListener { v: View? ->
            if (isPlaying) {
                pause()
            } else {
                resume()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the timeline that onPause detached; this throws if initTimeline has not run
        // before the first resume.
        player.attachTimeline(timelineController.timeline)
        if (needPlayWhenResume) {
            resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // If playback was running, it is paused and the play button shown directly, and
        // needPlayWhenResume records this so onResume restarts it.
        if (isPlaying) {
            pause()
            if (enablePlayButton) {
                val playBtn = view?.findViewById<AppCompatImageView>(R.id.playButton)
                playBtn?.isVisible = true
            }
            needPlayWhenResume = true
        } else {
            needPlayWhenResume = false
        }
        // Detached after pausing, so the player holds no timeline while the fragment is paused.
        player.detachTimeline()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.info(
            TAG,
            "onDestroy() is called."
        )
        // Any running export is cancelled, playback paused, and then the cache entry released
        // under the controller's own input path, matching the acquire or register made in
        // initTimeline.
        cancelExport()
        pause()
        TimelineControllerCache.release(timelineController.inputResPath)
    }

    override fun setEnablePlayButton(enable: Boolean) {
        // Before the view exists only the flag changes; onViewCreated applies it to the button
        // later.
        enablePlayButton = enable
        val playBtn = view?.findViewById<AppCompatImageView>(R.id.playButton)
        playBtn?.isVisible = enablePlayButton
    }

    override fun setEnableTouchToPause(enable: Boolean) {
        enableTouchToPause = enable
    }


    /**
     * These track operations go straight to the controller's timeline.
     */
    override fun appendVideoTrack(): SkyVideoTrack? {
        return timelineController.timeline.appendVideoTrack()
    }

    override fun appendAudioTrack(): SkyAudioTrack? {
        return timelineController.timeline.appendAudioTrack()
    }

    override fun numberOfTracks(): Int {
        return timelineController.timeline.numberOfTracks()
    }

    override fun findTrackByName(name: String): SkyTrack? {
        return timelineController.timeline.findTrackByName(name)
    }

    /* ---------------------------------------------- * Entity Editing ----------------------------------------------*/
    override fun findFilterByName(name: String?): SkyEffect? {
        // A null name returns null without querying the timeline.
        if (name == null) return null
        val skyObject = timelineController.timeline.findObjectByName(name)
        if (skyObject != null) {
            // object type 3 is an effect
            if (skyObject.objectType == 3 && skyObject is SkyEffect) {
                return skyObject
            }
        }
        return null
    }

    /**
     * Reloads both the clips and the effect resources matching the modification's names, using the
     * same trim range, normalized rect and output size; with no names it returns at once.
     */
    override fun reloadSkyResByNames(mo: Modification) {
        Logger.info(
            TAG,
            "reloadClipByNames() " + mo.skyName
        )
        try {
            val skyNames = mo.skyName
            skyNames
                ?: return
            val dstPath = mo.dstPath
            val start = mo.trimStartTimeMs
            val end = mo.trimEndTimeMs
            // The rect is normalized against the source width and height before it reaches the
            // controller.
            val normalizer = TimelineController
            timelineController.reloadClipsByName(
                skyNames, dstPath,  //dst
                start, end,  //time range
                normalizer.toNormalizedRect(mo.rect, mo.srcWidth, mo.srcHeight),
                mo.outputWidth, mo.outputHeight
            )
            timelineController.reloadEffectResByName(
                skyNames, mo.dstPath,
                mo.trimStartTimeMs, mo.trimEndTimeMs,
                normalizer.toNormalizedRect(mo.rect, mo.srcWidth, mo.srcHeight),
                mo.outputWidth, mo.outputHeight
            )
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so a failure while reloading clips also skips
            // the effect reload.
            Logger.error(
                TAG,
                "reloadByNames() failed. skyName = " + mo.skyName,
                e
            )
        }
    }

    override fun reloadFilterByNames(
        mo: Modification,
        modificationCollector: ModificationCollector,
        extraFilterUiConfMap: Map<String, UIInfoConf?>?
    ) {
        Logger.info(
            TAG,
            "reloadFilterByNames() " + mo.skyName
        )
        // Names that do not resolve to an effect are skipped; extraConf is null when no map is
        // given, the effect has no effectPath parameter, or the map has no entry for it.
        mo.skyName?.forEach { skyName ->
            val sky = findFilterByName(skyName)
            if (sky != null) {
                val effectPath =
                    if (extraFilterUiConfMap != null) sky.getParams()?.get("effectPath") as String? else null
                val extraConf: UIInfoConf? =
                    if (extraFilterUiConfMap != null && effectPath != null) extraFilterUiConfMap[effectPath] else null
                timelineController.reloadFilter2(sky, modificationCollector, extraConf)
            }
        }
    }

    override fun setWatermarkBtnVisible(visible: Boolean, listener: View.OnClickListener?) {
        // Does nothing when the view is gone or the watermark yields no view.
        val rootView = getView()
        if (rootView != null) {
            val layout: ViewGroup = rootView.findViewById(R.id.watermarkLayout)
            val dynamicWatermark = JalveVan.getInstance().watermark
            val view: View? = dynamicWatermark.createView(layout)
            if (view != null) {
                // The watermark view is added only when it has no parent, because addView throws
                // for a child that is already attached.
                if (view.parent == null) {
                    layout.addView(view)
                }
                // Showing also installs the click listener; hiding sets GONE and clears it, so a
                // hidden layout cannot receive clicks.
                if (visible) {
                    layout.setVisibility(View.VISIBLE)
                    layout.setOnClickListener(listener)
                } else {
                    layout.setVisibility(View.GONE)
                    layout.setOnClickListener(null)
                }
            }
        }
    }


    /* ---------------------------------------------- * Apply Filter ----------------------------------------------*/

    override fun addFilter(descriptor: SkyEffectDescriptor?): SkyEffect? {
        // A null descriptor returns null without touching the timeline.
        if (descriptor == null) return null
        return timelineController.timeline.addEffect(descriptor)
    }

    override fun removeFilter(filter: SkyEffect?) {
        // Removal goes through the controller, while addFilter adds directly on the timeline.
        timelineController.removeEffect(filter)
    }

    companion object {
        /**
         * Also used by CompletionLogListener for its log line.
         */
        const val TAG = "VideoPlayerFragment"
    }
}
