/*
 * Shows local music items as rows and handles their buttons. Tapping a row starts or stops
 * playback through MSAudioPlayer. The action button either returns the track to the activity at
 * once or first crops it with MyMusicCropper behind a progress dialog. The clip button stops
 * playback and passes the item to the clip listener. Player events arrive through Sly from `init`
 * until `onDestroy`, and each one resets the other items to NORMAL and redraws only the rows
 * involved. The crop fields are shared by `startCrop`, its callbacks, the dialog's cancel listener
 * and `onDestroy`.
 */
package com.bi.musicstore.music.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.media.util.FileUtils
import app.util.permission.ToastUtil
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.MSBaseActivity
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalsaza.mediarecord.MediaListener
import app.log.Logger
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

/**
 * The activity receives the chosen track through `returnResult`, and `onMusicClipListener`
 * receives taps on a row's clip button.
 */
class LocalMusicAdapter constructor(
        private val activity: MSBaseActivity,
        private val onMusicClipListener: OnMusicClipListener)
    : BaseQuickAdapter<MusicItem, LocalMusicAdapter.MusicViewHolder>(R.layout.music_store_item_music) {

    /**
     * Created on the first `showProgressDialog` call and reused after that, so it stays null until
     * a crop has been started.
     */
    private var progressDialog: MSProgressDialog? = null

    /**
     * Non-null only while a crop is running, because both `onError` and `onEnd` release it and set
     * it back to null.
     */
    private var musicCropper: MyMusicCropper? = null

    init {
        // Registers this adapter's `@MessageBinding` handlers with Sly; `onDestroy` unregisters
        // them.
        Sly.subscribe(this)
    }

    /**
     * Resets every item that is not NORMAL, except the one with the event's id, and redraws those
     * rows along with the event item's row. Example: A is PLAY, B is NORMAL, C is STOP and the
     * event carries B; A and C become NORMAL and [A, C, B] is refreshed.
     */
    private fun changePlayState(musicItem: MusicItem?) {
        val changeMusicList = arrayListOf<MusicItem>()
        for (item in data) {
            if (musicItem != null && musicItem.id == item.id) {
                continue
            }
            if (item.playState != PlayState.NORMAL) {
                item.playState = PlayState.NORMAL
                changeMusicList.add(item)
            }
        }
        // The event item is matched by id in `notifyPlayStateChanged`, so its row is redrawn even
        // when it is a different instance from the one in `data`.
        musicItem?.let {
            changeMusicList.add(it)
        }
        notifyPlayStateChanged(changeMusicList)
    }

    /**
     * Hide the progress of music cropping
     *
     */
    fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * 拦截使用操作
     */
    private fun interceptUseMusic(music: MusicItem) {
        // A crop is made only when `needRealClip` is set and `clipDurationS` is above zero. The
        // crop starts at 0, and `clipDurationS` is passed as the duration argument after
        // `toInt()`, so 15 gives `startCrop(.., 0, 15)`.
        val useSelector = MSServices.launchOption.needRealClip
        val duration = MSServices.launchOption.clipDurationS
        if (useSelector && duration > 0) {//开启选取
            // The dialog is shown before the crop starts so that progress callbacks already have a
            // dialog to update.
            showProgressDialog()
            startCrop(music, music.musicPath, 0,
                    MSServices.launchOption.clipDurationS.toInt())
        } else {
            useMusic(music)
        }
    }

    /**
     * Notify the selected replacement view
     *
     * @param changeMusicList
     */
    private fun notifyPlayStateChanged(changeMusicList: List<MusicItem>) {
        // Adapter position p maps to `data` index p minus `headerLayoutCount`; with one header,
        // position 3 is `data[2]`. `getOrNull` gives null for positions past the data, such as
        // footers, and those are skipped.
        val start = headerLayoutCount
        for (positionIndex in start until itemCount) {
            val item: MusicItem? = data!!.getOrNull(positionIndex - headerLayoutCount)
            item?.apply {
                changeMusicList.forEach {
                    if (it.id == this.id) {
                        // If `changeMusicList` holds the same id twice, that row is notified
                        // twice; any exception from the notify call is only printed.
                        try {
                            notifyItemChanged(positionIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示进度对话框
     */
    private fun showProgressDialog() {
        // Nothing is shown on an activity that is finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) return
        if (progressDialog == null) {
            progressDialog = MSProgressDialog(activity)
            progressDialog?.apply {
                setMessage(context.getString(R.string.music_store_loading))
                // Touches outside the dialog don't close it, so cancelling it, which stops the
                // running crop, has to be done deliberately.
                setCanceledOnTouchOutside(false)
                setOnCancelListener {
                    musicCropper?.cancel()
                }
            }
        }
        progressDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun startCrop(item: MusicItem, musicPath: String?,
                          clipStartTimeMills: Int,
                          durationMills: Int) {
        // Each call replaces the cropper with a new one whose listener closes over this `item`.
        musicCropper = MyMusicCropper()
        musicCropper?.setMediaListener(object : MediaListener {
            override fun onError(code: Int, message: String?) {
                // The cropper is released on the callback's own thread, while the dialog and toast
                // are handled on the UI thread.
                musicCropper?.release()
                musicCropper = null
                Logger.log("LocalMusicAdapter", "onError() called with: p0 = $code, p1 = $message")
                activity.runOnUiThread {
                    hideProgressDialog()
                    ToastUtil.show(R.string.music_store_clip_failed)
                }
            }

            override fun onExtraInfo(code: Int, message: String?) {
            }

            override fun onProgress(progress: Float) {
                activity.runOnUiThread {
                    // Progress is multiplied by 100 and truncated, so 0.426 shows as 42.
                    progressDialog?.setProgress((progress * 100).toInt())
                }
            }

            override fun onEnd() {
                musicCropper?.release()
                musicCropper = null
                activity.runOnUiThread {
                    hideProgressDialog()
                    // `useMusic` receives the item whose `musicClipPath` was set just before the
                    // crop started.
                    useMusic(item)
                }
            }
        })
        val outputPath = MusicStoreUtils.getCropOutputPath()
        // The output path is stored on the item before cropping begins, so it stays set even if
        // the crop fails.
        item.musicClipPath = outputPath
        // The start time is converted from milliseconds to seconds by integer division, so 1500
        // becomes 1.
        musicCropper?.startCrop(musicPath, clipStartTimeMills / 1000,
                durationMills, outputPath)
    }

    /**
     * Does something only for a playing item: it marks it STOP, stops the player and redraws every
     * row.
     */
    private fun stopMusic(musicItem: MusicItem) {
        if (PlayState.PLAY == musicItem.playState) {
            musicItem.playState = PlayState.STOP
            MSAudioPlayer.stop()
            notifyDataSetChanged()
        }
    }

    /**
     * Changes only the item's state and the player; rows are redrawn when a player event reaches
     * `changePlayState`.
     */
    private fun togglePlayState(musicItem: MusicItem) {
        if (musicItem.playState == PlayState.PLAY) {
            musicItem.playState = PlayState.STOP
            MSAudioPlayer.stop()
        } else {
            musicItem.playState = PlayState.PLAY
            MSAudioPlayer.play(musicItem.musicPath, musicItem)
        }
    }

    fun useMusic(musicItem: MusicItem) {
        MSAudioPlayer.stop()
        // The result has a start of 0 and a duration of `getDuration` divided by 1000 with integer
        // division, so 185000 gives 185. A null `musicPath` throws here.
        activity.returnResult(musicItem, 0, MSAudioPlayer.getDuration(musicItem.musicPath!!) / 1000)
    }


    fun onDestroy() {
        Sly.unSubscribe(this)
        // Cancels any running crop before releasing it; the field itself is not cleared.
        musicCropper?.cancel()
        musicCropper?.release()
    }

    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        // Play states are reset first. The toast is shown only if the event item equals an item in
        // `data` and the activity is still alive.
        changePlayState(event.musicItem)
        event.musicItem?.apply {
            if (data.contains(this)) {
                if (activity.isFinishing || activity.isDestroyed) return
                ToastUtil.show(R.string.music_store_play_failed)
            }
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        changePlayState(event.musicItem)
    }

    override fun convert(helper: MusicViewHolder, item: MusicItem) {
        helper.nameTv.text = item.name
        helper.musicDuration.text = MusicStoreUtils.formatTimeText(item.musicDuration)
        helper.providerTv.visibility = View.GONE
        // The bottom layout and the clip button are shown only for PLAY or STOP and are hidden for
        // NORMAL.
        when (item.playState) {
            PlayState.PLAY, PlayState.STOP -> {
                helper.bottomLayout.visibility = View.VISIBLE
                helper.clipBtn.visibility = View.VISIBLE
            }
            else -> {
                helper.bottomLayout.visibility = View.GONE
                helper.clipBtn.visibility = View.GONE
            }
        }
        helper.contentView.changeState(item.imgUrl, item.prepareState, item.playState)
        // Listeners are set again on every bind because each one captures the `item` bound to this
        // row.
        helper.actionBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                interceptUseMusic(item)
            }
        })
        helper.clipBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // Playback is stopped only when the item is playing and its file exists, and the
                // clip listener is called in every case.
                if (PlayState.PLAY == item.playState) {
                    if (FileUtils.isFileExists(item.musicPath)) {
                        stopMusic(item)
                    }
                }
                onMusicClipListener.onClipClick(item)
            }
        })
        helper.itemView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                togglePlayState(item)
            }
        })
    }

    /**
     * Looks up the row's views once, from the `music_store_item_music` layout, and keeps them for
     * binding.
     */
    class MusicViewHolder(view: View) : BaseViewHolder(view) {
        var contentView: MusicCoverLayout = view.findViewById(R.id.music_cover_container)
        var nameTv: TextView = view.findViewById(R.id.music_name)
        var providerTv: TextView = view.findViewById(R.id.providedTv)
        var actionBtn: TextView = view.findViewById(R.id.musicAction)
        var clipBtn: ImageView = view.findViewById(R.id.musicClip)
        var musicDuration: TextView = view.findViewById(R.id.music_time)
        var bottomLayout: View = view.findViewById(R.id.musicBottom)
    }


}
