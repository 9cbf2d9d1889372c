/*
 * Shows a bottom-anchored dialog where the user drags a waveform to pick a fixed-length stretch of
 * a track, then either reports the chosen start or cuts the audio file. Arguments give the track
 * and the clip length in seconds. onCreate reads the track length in milliseconds, and on view
 * creation playback starts, beat data is loaded into the waveform, and the scroll callbacks keep
 * the time labels and player position in step. The action button either calls the listener
 * directly or runs MyMusicCropper behind a progress dialog. Cropper callbacks are posted to a
 * main-looper handler before they touch the UI or the listener.
 */
package com.bi.musicstore.music.ui

import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.beat.MSBeatManager
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.widget.BaseDialogFragment
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicWaveLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener

import io.reactivex.disposables.Disposable

import java.security.InvalidParameterException

import com.zalsaza.mediarecord.MediaListener

import app.log.Logger

import app.util.DensityUtil2
import app.util.permission.ToastUtil

class MusicClipComponent : BaseDialogFragment(), MusicWaveLayout.OnMusicScrollListener {

    /**
     * Required: onCreate throws if it or its musicPath is missing after the arguments are read.
     */
    private var musicItem: MusicItem? = null

    private var musicPath: String? = null

    /**
     * Cleared by clearEnv once a close, done or error result has been delivered, so later paths
     * find it null.
     */
    private var onActionListener: OnMusicActionListener? = null
    /**
     * Set once playback has been started from this dialog, so the first finished scroll starts the
     * player only if nothing has played yet.
     */
    private var hasPlayMusic: Boolean = false

    //参数配置
    private var mMusicDurationMs: Long = 0L
    /**
     * Start of the chosen clip in milliseconds, as reported by the waveform's scroll callback;
     * divided by 1000 wherever seconds are needed.
     */
    private var mMusicStartPosition: Int = 0
    /**
     * Clip length in seconds from the arguments; compared with mMusicDurationMs only after
     * multiplying by 1000.
     */
    private var mClipDurationS: Long = 0L

    private var progressDialog: MSProgressDialog? = null

    /**
     * Created fresh for each crop; cancelled and released in onDestroy.
     */
    private var musicCropper: MyMusicCropper? = null

    private var beatConfigDisposable: Disposable? = null
    private var defaultConfigDisposable: Disposable? = null

    /** Told when the dialog goes away, however it was closed. */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    /**
     * Runs the base dismissal first, then forwards to the optional listener on every dismissal
     * path, including hide().
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * Back press or other cancel stops playback; the action and cancel buttons stop it themselves.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        MSAudioPlayer.stop()
    }

    /**
     * Drops the action listener so callbacks that arrive after a result has been reported do not
     * call it a second time.
     */
    private fun clearEnv() {
        if (onActionListener != null) {
            onActionListener = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar)
        arguments?.let { bundle ->
            musicItem = bundle.getParcelable(KEY_MUSIC_ITEM)
            // A missing key yields 0, which gives a zero-length clip window.
            mClipDurationS = bundle.getLong(KEY_CLIP_DURATION_S)
        }
        musicItem?.musicPath?.let {
            musicPath = it
        }
        if (musicItem == null || musicPath == null) {
            throw InvalidParameterException("music item or path is null.")
        }
        // If the duration cannot be read, mMusicDurationMs stays 0, so initMusicUI shows the
        // cannot-scroll text for any positive clip length.
        getDuration(musicPath!!)?.let {
            mMusicDurationMs = it
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The window is created not focusable here and made focusable again in onStart, after it
        // has been shown.
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.apply {

            setWindowAnimations(R.style.MusicStoreClipDialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)

            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )

            // The height is fixed at 172 dp and the width fills the screen; together with bottom
            // gravity this makes a bottom sheet.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil2.dp2px(152f + 20f))
            setGravity(Gravity.BOTTOM)
        }
        setImmersiveSticky()
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return MSServices.getThemeLayoutInflater4Fragment(this)
                .inflate(R.layout.music_store_dialog_clip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and listeners are wired before playback starts, so the scroll callbacks and
        // buttons exist when the waveform first reports.
        initViews()
        initListeners()

        //打开页面默认播放音乐
        initMusicUI()
        // 获取节拍点
        MSBeatManager.checkBeatConfig(musicItem)
        // Runs after the beat check has been requested and reads only the cache, so a config that
        // is not cached yet leads to the no-beat branch.
        initMusicData()
    }

    private fun initViews() {
        view?.findViewById<MusicWaveLayout>(R.id.waveView)?.let {
            it.setOnMusicScrollListener(this)
            // Tells the waveform how many seconds the selection window spans; the Long is narrowed
            // to Int.
            it.setCutMusicDuring(mClipDurationS.toInt())
            it.setOnePageWidth(DensityUtil2.getScreenWidth())
        }
    }

    private fun initMusicData() {
        musicItem?.let {
            // Both branches go on to initStartMusic; the only difference is whether beat markers
            // are passed to the waveform or cleared with null.
            val musicBeatConfig = MSBeatManager.getMusicBeatConfigFromCache(it.id)
            if (musicBeatConfig != null) {
                Logger.info(
                    TAG,
                    "MusicBeatConfig id %s name %s has beat config",
                    musicItem!!.id,
                    musicItem!!.name
                )
                view?.findViewById<MusicWaveLayout>(R.id.waveView)?.setBeatData(musicBeatConfig.mPcmInfos)
                initStartMusic()
            } else {
                Logger.warn(
                    TAG,
                    "MusicBeatConfig id %s name %s no beat config",
                    musicItem!!.id,
                    musicItem!!.name
                )
                view?.findViewById<MusicWaveLayout>(R.id.waveView)?.setBeatData(null)
                initStartMusic()
            }
        }
    }

    private fun initMusicUI() {
        MSAudioPlayer.play(musicPath, musicItem)
        view?.findViewById<TextView>(R.id.startTimeTv)?.text = MusicStoreUtils.formatTimeText(0L)
        // Before any scroll the window starts at 0, so the end label is just the clip length in
        // seconds.
        view?.findViewById<TextView>(R.id.endTimeTv)?.text = MusicStoreUtils.formatTimeText(mClipDurationS)
        view?.findViewById<MusicWaveLayout>(R.id.waveView)?.setMusicDuration(mMusicDurationMs.toInt())

        // Compares milliseconds with seconds × 1000: a 10 000 ms track with a 15 s clip gives 10
        // 000 < 15 000, so the text says the window cannot be moved.
        if (mMusicDurationMs < mClipDurationS * 1000) {
            view?.findViewById<TextView>(R.id.clipTv)?.setText(R.string.music_store_clip_refused_scrolled)
        } else {
            view?.findViewById<TextView>(R.id.clipTv)?.setText(R.string.music_store_clip_can_scrolled)
        }
    }

    private fun initStartMusic() {
        // A positive start scrolls the waveform to it and leaves playback to the scroll-done
        // callback; otherwise playback starts at the top and the waveform animates from 0.
        if (mMusicStartPosition > 0) {
            view?.findViewById<MusicWaveLayout>(R.id.waveView)
                    ?.scrollToByTime(mMusicStartPosition)
        } else {
            MSAudioPlayer.play(musicPath, musicItem)
            hasPlayMusic = true
            view?.findViewById<MusicWaveLayout>(R.id.waveView)
                    ?.start(0)
        }
    }

    private fun initListeners() {

        view?.findViewById<ImageView>(R.id.cancelBtn)?.setOnClickListener(object :
            NoDoubleClickListener() {
            // Reports the whole track length in whole seconds, truncated: 185 400 ms becomes 185.
            override fun onNoDoubleClick(v: View) {
                MSAudioPlayer.stop()
                onActionListener?.onMusicActionClose(
                    musicItem!!,
                    (mMusicDurationMs / 1000).toInt()
                )
                clearEnv()
                hide()
            }
        })

        view?.findViewById<AppCompatImageView?>(R.id.actionBtn)?.setOnClickListener(object :
            NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // Nothing happens without a listener, not even stopping playback.
                if (onActionListener != null) {

                    MSAudioPlayer.stop()
                    val musicDurationSec = mMusicDurationMs / 1000

                    // Reads the launch option on each click; with real clipping the result is
                    // reported only after the crop ends or fails.
                    if (MSServices.launchOption.needRealClip) {
                        startCrop(musicPath, mMusicStartPosition, mClipDurationS.toInt())
                    } else {
                        // Reports the start in milliseconds and the full track length in seconds,
                        // not the clip length.
                        onActionListener?.onMusicActionDone(
                            musicItem!!,
                            mMusicStartPosition,
                            musicDurationSec.toInt()
                        )
                        clearEnv()
                        hide()
                    }
                }
            }
        })
    }

    //MusicWaveLayout.OnMusicScrollListener Start
    override fun onMusicScrolling(startTime: Int) {
        // The raw millisecond start is kept for the result; labels use whole seconds, so 12 500 ms
        // with a 15 s clip shows 12 s to 27 s.
        mMusicStartPosition = startTime
        val start: Long = (startTime / 1000).toLong()
        val end: Long = start + mClipDurationS
        view?.findViewById<TextView>(R.id.startTimeTv)?.text = MusicStoreUtils.formatTimeText(start)
        view?.findViewById<TextView>(R.id.endTimeTv)?.text = MusicStoreUtils.formatTimeText(end)
    }

    override fun onMusicScrollDone(startTime: Int, duration: Int) {
        // Starts the player only if nothing has played yet in this dialog, then seeks to the
        // millisecond start the scroll reported.
        if (!hasPlayMusic) {
            MSAudioPlayer.play(musicPath, musicItem)
            hasPlayMusic = true
        }
        MSAudioPlayer.seekTo(startTime)
        view?.findViewById<MusicWaveLayout>(R.id.waveView)
                ?.start(duration)
    }
    //MusicWaveLayout.OnMusicScrollListener End

    private fun startCrop(musicPath: String?, startTime: Int, duration: Int) {
        // A new cropper is built each time, replacing any earlier reference without releasing it.
        musicCropper = MyMusicCropper()
        musicCropper?.let {
            it.setMediaListener(object : MediaListener {
                override fun onProgress(progress: Float) {
                    // Every callback goes through the main-looper handler, so the progress dialog,
                    // toasts, hide() and the listener run on the main thread.
                    handler.post(object : Runnable {
                        override fun run() {
                            // The cropper reports progress as a fraction; 0.42 becomes 42 on the
                            // progress dialog.
                            progressDialog?.setProgress((progress * 100).toInt())
                        }
                    })
                }

                override fun onError(code: Int, message: String?) {
                    Logger.debug("MusicClipComponent", "onError() called with: p0 = $code, p1 = $message")
                    handler.post(object : Runnable {
                        override fun run() {
                            ToastUtil.show(R.string.music_store_crop_music_fail)
                            progressDialog?.let {
                                if (it.isShowing) {
                                    it.dismiss()
                                }
                            }
                            // isAdded guards hide(), since the fragment may already be detached
                            // when the posted task runs.
                            if (isAdded) {
                                hide()
                            }
                            clearEnv()
                        }
                    })
                }

                override fun onEnd() {
                    handler.post(object : Runnable {
                        override fun run() {
                            hideProgressDialog()
                            val musicDurationSec = mMusicDurationMs / 1000
                            // Reads mMusicStartPosition when the crop ends, not the value passed
                            // to startCrop; the item already carries the output path set below.
                            onActionListener?.onMusicActionDone(musicItem!!, mMusicStartPosition, musicDurationSec.toInt())
                            if (isAdded) {
                                hide()
                            }
                            clearEnv()
                        }
                    })
                }

                override fun onExtraInfo(what: Int, message: String?) {

                }
            })
        }
        showProgressDialog()
        val musicCutPath = MusicStoreUtils.getCropOutputPath()
        // The output path is stored on the item before cropping, so the done callback hands over
        // an item that points at the cut file.
        musicItem?.musicClipPath = musicCutPath
        // The cropper takes the start in whole seconds, so 12 500 ms is cut from 12 s, while the
        // duration is already in seconds.
        musicCropper?.startCrop(musicPath, startTime / 1000, duration, musicCutPath)
    }

    internal fun hide() {
        // Hides any progress dialog first, then dismisses allowing state loss so the call can run
        // after the activity has saved its state; any exception is only printed.
        try {
            hideProgressDialog()
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setImmersiveSticky() {
        dialog?.window?.let {
            it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // The system UI flags are also applied again on every resume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The waveform is resumed here and stopped in onStop, matching its updates to the
        // fragment's visible lifetime.
        view?.findViewById<MusicWaveLayout>(R.id.waveView)?.resume()
        setImmersiveSticky()
    }

    override fun onDestroy() {
        // Each subscription is disposed only if still live; the reference is nulled only inside
        // that branch.
        beatConfigDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                beatConfigDisposable = null
            }
        }
        defaultConfigDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                defaultConfigDisposable = null
            }
        }
        // The crop is cancelled before the cropper is released, and the progress dialog is closed
        // so it does not outlive the fragment.
        musicCropper?.cancel()
        musicCropper?.release()
        hideProgressDialog()
        view?.findViewById<MusicWaveLayout>(R.id.waveView)?.onDestroy()

        clearEnv()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val layoutParams = attributes
            // A 0.7 dim is set on every start; clearing FLAG_NOT_FOCUSABLE lets the now-shown
            // dialog take focus and input.
            layoutParams.dimAmount = 0.7f
            attributes = layoutParams
            clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    override fun onStop() {
        super.onStop()

        view?.findViewById<MusicWaveLayout>(R.id.waveView)?.stop(true)
    }

    private fun showProgressDialog() {
        // Nothing is shown when the activity is gone or finishing, because showing a dialog on it
        // would fail.
        getActivity()?.let {
            if (it.isDestroyed || it.isFinishing) {
                return@let
            }
            // The progress dialog is built once and reused; each crop resets it to 0 and shows it
            // only if it is not already showing.
            if (progressDialog == null) {
                progressDialog = MSProgressDialog(it)
                progressDialog?.setMessage(null)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
            progressDialog?.setProgress(0)
            progressDialog?.let { progress ->
                if (!progress.isShowing) {
                    progress
                } else {
                    null
                }
            }?.show()
        }
    }

    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Returns the track length in milliseconds, or null on any failure, including missing
     * metadata, because the !! failure is caught too; the retriever is always released.
     */
    private fun getDuration(musicPath: String): Long? {
        var duration: Long? = null
        try {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                mediaMetadataRetriever.setDataSource(musicPath)
                val durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                duration = durationStr!!.toLong()
            } finally {
                mediaMetadataRetriever.release()
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getDuration error=$e")
        }
        return duration
    }

    /**
     * Bound to the main looper so that cropper callbacks can be run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun setOnMusicActionListener(onActionListener: OnMusicActionListener?) {
        this.onActionListener = onActionListener
    }

    companion object {

        const val TAG = "MusicClipComponent"

        const val KEY_MUSIC_ITEM = "key_music_item"
        const val KEY_CATEGORY_ID = "key_category_id"
        const val KEY_CLIP_DURATION_S = "key_clip_duration_s"

        /**
         * The listener is set straight on the new instance, while the item and the clip length
         * travel in the arguments; an Int of 15 is stored as the Long 15.
         */
        fun newInstance(
            musicItem: MusicItem?, clipDurationS: Int, actionListener: OnMusicActionListener?
        ): MusicClipComponent {
            return MusicClipComponent().apply {
                setOnMusicActionListener(actionListener)
                arguments = Bundle().apply {
                    putParcelable(KEY_MUSIC_ITEM, musicItem)
                    putLong(KEY_CLIP_DURATION_S, clipDurationS.toLong())
                }
            }
        }
    }
}
