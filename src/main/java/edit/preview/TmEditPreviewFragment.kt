/*
 * Previews a template video in a child player fragment, lets effects be stacked on it, mixes in
 * background music and exports the result. initData must run before anything else, because it
 * creates the export handler, finds the child player, gets the activity-scoped view model and
 * registers the playback listener. Once the player is prepared, that listener hands the player's
 * filter session to the view model, which adds the initial effects. addEffect and removeEffect
 * keep effectContexts current and recompute whether audio frequency sampling is needed; that flag
 * later becomes the export's rhythm setting, and the music path set here is reused as the export
 * audio.
 */
package edit.preview

import android.graphics.Rect
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.login.LoginService
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.EffectContext
import com.dralavo.velrenix.bean.EffectWrapper
import com.dralavo.velrenix.ui.editpanel.preview.TmVideoPlayerFragment
import com.zalsaza.api.common.BaseVideoView
import com.zalsaza.ymrmodel.MediaSampleExtraInfo
import app.base.ui2.BaseFragment2
import app.media.config.SdkConfig
import app.video.decode.FilterJSonKey
import app.media.mixer.AudioMixer
import app.media.sdk.rhythm.RhythmCallback
import app.template.maker.VelreNixViewModel
import app.video.export.ExportObserver
import app.video.export.ExportVideoHandler
import app.video.export.VideoEditBean2
import app.video.export.VideoExportBean2
import java.io.File
import tv.athena.core.axis.Axis

class TmEditPreviewFragment : BaseFragment2() {

    companion object {
        private const val TAG = "TmEditPreviewFragment"

        @JvmStatic
        fun newInstance(): TmEditPreviewFragment {
            return TmEditPreviewFragment()
        }
    }

    /**
     * Receives the video view's bounds when playback is prepared; while it is null, the bounds are
     * still computed but not reported.
     */
    private var rectListener: SurfaceRectListener? = null

    /**
     * Set only by setBackgroundMusic when the file exists; exportVideo passes it as the audio
     * path, so it stays null there if no music was chosen.
     */
    private var musicPath: String? = null

    /**
     * Written only by updateMediaInfoRequirement and copied into the export bean as withRhythm.
     */
    private var mediaInfoRequired = false

    /**
     * Active effects in the order they were added; add does not check for duplicates, and remove
     * drops only the first equal entry.
     */
    private var effectContexts = arrayListOf<EffectContext>()

    private lateinit var mVideoPlayerFragment: TmVideoPlayerFragment

    private lateinit var velreNixViewModel: VelreNixViewModel

    private lateinit var mExportVideoHandler: ExportVideoHandler

    /**
     * Start and pause post true and false to flagLiveData; postValue accepts calls from any
     * thread.
     */
    private val playbackListener = object : TmVideoPlayerFragment.PlaybackListener {
        override fun onRenderStart() {
            Log.d(TAG, "onRenderStart() called")
        }

        override fun onPlaybackStart() {
            Log.d(TAG, "onPlaybackStart() called")
            velreNixViewModel.flagLiveData.postValue(true)
        }

        override fun onPlaybackPause() {
            Log.d(TAG, "onPlaybackPause() called")
            velreNixViewModel.flagLiveData.postValue(false)
        }

        override fun onFaceMeshReady() {
            Log.d(TAG, "onFaceMeshReady() called")
        }

        override fun onProgress(position: Long, duration: Long) {}

        override fun onPrepared() {
            Log.d(TAG, "onPrepared() called")

            // 计算视频视图在父布局中的区域
            val surfaceRect = Rect()
            mVideoPlayerFragment.videoView.also {
                surfaceRect.set(it.left, it.top, it.right, it.bottom)
            }
            rectListener?.onSurfaceRect(surfaceRect)
            mVideoPlayerFragment.setVolume(0.0F, 1.0F)

            // The playback listener reads velreNixViewModel, so it must only be registered
            // after initData has set that field.
            mVideoPlayerFragment.forceStart()
            // The session is handed over only after prepare, so addInitEffects has a session to
            // apply effects to; onDestroyView clears it again.
            velreNixViewModel.playerSession = mVideoPlayerFragment.playerFilterSession
            velreNixViewModel.addInitEffects()
        }
    }

    /**
     * 添加特效
     */
    fun addEffect(effectContext: EffectContext?) {
        val uiInfoConf = effectContext?.wrapper?.uiInfoConf
        // An effect without uiInfoConf is ignored entirely, so it is neither tracked nor applied.
        if (effectContext == null || uiInfoConf == null) {
            return
        }
        seekTo(0L)
        effectContexts.add(effectContext)
        updateMediaInfoRequirement()
        // If the wrapper has no matrix JSON, nothing is sent to the session, but the effect still
        // counts toward the frequency check above.
        applyEffectMatrix(effectContext.wrapper)
    }

    private fun updateMediaInfoRequirement() {
        // The flag is rebuilt from the whole list on every call. For example, effects A
        // (needFrequency false) and B (true) give true, and removing B turns it back to false; an
        // empty list disables sampling and detaches the listener.
        var needFreq = false
        effectContexts.forEach { context ->
            context.wrapper.uiInfoConf?.let {
                if (it.needFrequency) {
                    needFreq = true
                }
            }
        }
        mVideoPlayerFragment.enableAudioFrequency(needFreq)

        if (needFreq) {
            mediaInfoRequired = true
            mVideoPlayerFragment.videoView.setMediaInfoRequireListener(mediaInfoListener)
        } else {
            mVideoPlayerFragment.videoView.setMediaInfoRequireListener(null)
            mediaInfoRequired = false
        }
    }

    fun setBackgroundMusic(musicFile: File) {
        // A missing file leaves the previous music and mixer filter in place.
        if (musicFile.exists()) {
            musicPath = musicFile.absolutePath
            val audioMixer = AudioMixer(activity)
            audioMixer.setMusic(musicPath, 0f, 1f, 0)
            mVideoPlayerFragment.setVideoFilter(audioMixer)
            mVideoPlayerFragment.seekTo(0L)
        }
    }


    private val mediaInfoListener = object : RhythmCallback {

        // Passes the player's current position, although onSampleTimed only fills the rhythm data
        // and does not use it.
        override fun onSample(info: MediaSampleExtraInfo?) {
            onSampleTimed(info, mVideoPlayerFragment.getCurrentPosition().toLong())
        }

        override fun onSampleTimed(info: MediaSampleExtraInfo?, position: Long) {
            fillRhythmFrequency(info)
        }
    }

    private fun fillRhythmFrequency(info: MediaSampleExtraInfo?) {
        if (null == info) return

        // Scales each of the 512 frequency values by 255 and keeps the low 8 bits of the Int. For
        // example, 0.5 becomes 127, and 1.0 becomes 255, which is stored as -1.
        val audioPcmData = FloatArray(512)
        val audioPcmDataChar = ByteArray(512)
        mVideoPlayerFragment.getAudioFrequencyData(audioPcmData, 512)
        for (i in 0..511) {
            val value = audioPcmData[i].times(255).toInt().toByte()
            if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
                audioPcmDataChar[i] = value
            }
        }
        info.setRhythmFrequencyData(audioPcmDataChar)
    }

    fun cancelExport() {
        // The export handler is lateinit, so calling this before initData throws.
        mExportVideoHandler.clearDisposables()
    }

    fun exportVideo(
        outputPath: String, durationMs: Int, useGpu: Boolean,
        exportVideoCallback: ExportObserver<String>
    ) {
        Log.d(TAG, "outputPath=$outputPath")

        //设置导出配置
        val videoExportBean = VideoExportBean2()
        // exportMode is set only for GPU export; otherwise the bean's default is kept.
        if (useGpu) {
            videoExportBean.exportMode = 1
        }
        if (Axis.getService(LoginService::class.java) != null) {
            // The uid falls back to 0 when there is no login service or it returns no uid.
            videoExportBean.uid = Axis.getService(LoginService::class.java)?.uid ?: 0L
        }

        //设置视频编辑配置
        val videoEditBean = VideoEditBean2()
        videoEditBean.inputPath = mVideoPlayerFragment.videoPath
        videoEditBean.audioPath = musicPath
        videoEditBean.videoVolume = 0f
        videoEditBean.audioVolume = 1f

        //set up export bean
        videoExportBean.withRhythm = mediaInfoRequired
        videoExportBean.editBean = videoEditBean
        videoExportBean.outputPath = outputPath
        // Both the caller's duration in milliseconds and the player's own duration are passed on.
        videoExportBean.setDurationMs(durationMs)
        videoExportBean.duration = mVideoPlayerFragment.duration

        //delete old file if it has
        File(outputPath).apply {
            if (exists()) {
                delete()
            }
        }

        //do the export here
        mExportVideoHandler.startExport(
            mVideoPlayerFragment.playerFilterSession,
            videoExportBean,
            exportVideoCallback
        )
    }

    fun removeEffect(context: EffectContext?) {
        if (context == null) {
            return
        }
        // The list and the frequency flag are updated before the effect is removed from the
        // session.
        effectContexts.remove(context)
        updateMediaInfoRequirement()
        mVideoPlayerFragment.playerFilterSession.removeEffect(context.wrapper.effectId)
        val videoView: BaseVideoView = mVideoPlayerFragment.getVideoView()
        // While paused, the last frame is redrawn so the removal shows without resuming playback.
        if (!videoView.isPlaying) {
            mVideoPlayerFragment.renderLastFrame()
        }
    }


    override fun onDestroyView() {
        // Unregistering stops callbacks from touching the view model, and clearing playerSession
        // stops the view model from holding this player's session after the view is gone.
        mVideoPlayerFragment.removeListener(playbackListener)
        velreNixViewModel.playerSession = null
        super.onDestroyView()
    }

    fun isPlaying(): Boolean {
        return mVideoPlayerFragment.isPlaying
    }

    fun seekTo(time: Long) {
        mVideoPlayerFragment.seekTo(time)
    }

    fun startPlay() {
        mVideoPlayerFragment.forceResume()
    }

    fun pausePlayback() {
        mVideoPlayerFragment.pause()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_tm_edit_preview
    }

    fun applyEffectMatrix(effectWrapper: EffectWrapper) {
        // The matrix JSON goes into a nested map with a message timestamp of 0, keyed under 8 and
        // sent for this effect's id; if the session is null, nothing is sent, but the last frame
        // is still redrawn.
        val map = HashMap<Int, Any>()
        val effectParam = HashMap<String, Any>()

        val matrixInfo = effectWrapper.matrixTransformJson()
        Log.d("TmEditPreviewFragment", "matrixInfo=$matrixInfo")
        if (matrixInfo == null) {
            return
        }
        effectParam[FilterJSonKey.KEY_FILTER_MESSAGE] = matrixInfo
        effectParam[FilterJSonKey.KEY_FILTER_MESSAGE_PTSMS] = 0L

        map[8] = effectParam

        mVideoPlayerFragment.playerFilterSession?.setParams(effectWrapper.effectId, map)

        val videoView: BaseVideoView = mVideoPlayerFragment.getVideoView()
        if (!videoView.isPlaying) {
            mVideoPlayerFragment.renderLastFrame()
        }
    }

    override fun initData() {
        mExportVideoHandler = ExportVideoHandler(activity)

        // The cast throws if the layout has no TmVideoPlayerFragment under that id.
        mVideoPlayerFragment =
            childFragmentManager.findFragmentById(R.id.tmVideoPlayerFragment) as TmVideoPlayerFragment
        // The view model is scoped to the activity, so other fragments of the same activity get
        // the same instance and video file.
        velreNixViewModel = ViewModelProviders.of(activity as FragmentActivity).get(
            VelreNixViewModel::class.java
        )
        mVideoPlayerFragment.addListener(playbackListener)

        SdkConfig.disableMemoryMode()
        val videoFile = velreNixViewModel.videoFile
        mVideoPlayerFragment.videoPath = videoFile.absolutePath
    }

    interface SurfaceRectListener {
        /**
         * 视频视图在父布局中的区域
         */
        fun onSurfaceRect(rect: Rect)
    }

}
