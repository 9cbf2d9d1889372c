/*
 * Binds each MusicItem to a row of a store list, plays a preview when the row is tapped, and
 * handles the "use" and "clip" buttons. Downloads, cropping and opening the clip screen all start
 * from those two buttons. The constructor subscribes to the Sly bus, so player and downloader
 * events reach the @MessageBinding handlers; these change each item's playState or prepareState
 * and refresh only the affected rows. Only one download is tracked at a time, through
 * downloadMusicItem and mStartDownloadType, and its FINISH event resumes the use or clip path that
 * started it. One progress dialog shows both download and crop progress. The owner must call
 * onDestroy to unsubscribe, dispose pending beat-config loads and release the cropper.
 */
package com.bi.musicstore.music.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.beat.MSBeatManager
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.downloader.MSDownloader
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.MSBaseActivity
import com.bi.musicstore.music.ui.widget.MSLoadingDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import com.zalsaza.mediarecord.MediaListener

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import app.log.Logger
import app.media.util.FileUtils
import app.util.permission.ToastUtil

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.NetworkUtils

/**
 * Rows are inflated from music_store_item_music. The activity hosts every dialog and receives the
 * chosen music through returnResult, and onMusicClipListener receives every clip request.
 */
class MusicFeaturedAdapter(private val activity: MSBaseActivity, private val onMusicClipListener: OnMusicClipListener) :
        BaseQuickAdapter<MusicItem, MusicFeaturedAdapter.FeatureViewHolder>(R.layout.music_store_item_music) {

    /**
     * Holds the beat-config disk loads started by clip clicks; onDestroy disposes them so their
     * callbacks cannot open the clip screen after teardown.
     */
    private val disposables = CompositeDisposable()

    /**
     * Created lazily by showDownloadDialog and then reused; it shows download progress taken from
     * musicProgress and crop progress converted from a 0..1 fraction.
     */
    private var progressDialog: MSProgressDialog? = null

    private var loadingDialog: MSLoadingDialog? = null

    /**
     * The single item whose download events refreshMusicDownloadState acts on; events for any
     * other id are ignored.
     */
    private var downloadMusicItem: MusicItem? = null
    /**
     * Set only while streaming from musicUrl and cleared when a local file plays; the prepared
     * event uses it to refresh that one row.
     */
    private var onlinePlayMusicItem: MusicItem? = null

    private var musicCropper: MyMusicCropper? = null //裁剪对象

    /**
     * Caches the row's view lookups once per holder so convert does not search the view tree on
     * every bind.
     */
    class FeatureViewHolder(view: View) : BaseViewHolder(view) {
        var coverContainer: MusicCoverLayout = view.findViewById(R.id.music_cover_container)
        var nameTv: TextView = view.findViewById(R.id.music_name)
        var providerTv: TextView = view.findViewById(R.id.providedTv)
        var actionBtn: TextView = view.findViewById(R.id.musicAction)
        var clipBtn: ImageView = view.findViewById(R.id.musicClip)
        var reportBtn: ImageView = view.findViewById(R.id.reportIv)
        var lyricIcon: TextView = view.findViewById(R.id.music_lyric)
        var bottomLayout: View = view.findViewById(R.id.musicBottom)
        var musicDuration: TextView = view.findViewById(R.id.music_time)
        var contentView: View = view
    }

    /**
     * 下载的方式.
     */
    private var mStartDownloadType = 0

    /**
     * When non-empty, convert highlights this keyword inside each name; when null or empty, names
     * are shown plainly.
     */
    private var searchKeyword: String? = null

    init {
        // Registers the @MessageBinding handlers below with the bus; it is undone only in
        // onDestroy.
        Sly.subscribe(this)
    }

    fun setSearchKeyWord(searchKeyword: String?) {
        this.searchKeyword = searchKeyword
    }

    /**
     * Partial bind for notifyItemChanged(position, PAYLOAD_PLAYPARTION): it redraws only the cover
     * state and leaves text and listeners alone; any other payload updates nothing.
     */
    override fun convertPayloads(holder: FeatureViewHolder, item: MusicItem?, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_PLAYPARTION) && item != null) {
            holder.coverContainer.changeState(item.imgUrl, item.prepareState, item.playState)
        }
    }

    /**
     * Full bind: sets the texts, applies the play and download visuals through refreshData, and
     * attaches new click listeners that capture this musicItem and holder.
     */
    override fun convert(holder: FeatureViewHolder, musicItem: MusicItem) {
        //歌曲的提供者
        holder.providerTv.text = activity.resources.getString(R.string.music_store_music_provider, musicItem.singer)
        // The provider text is set even when singer is empty, but the view is hidden in that case.
        holder.providerTv.visibility = if (TextUtils.isEmpty(musicItem.singer)) View.GONE else View.VISIBLE
        //歌曲名
        if (searchKeyword.isNullOrEmpty()) {
            holder.nameTv.text = musicItem.name
        } else {
            // The name is highlighted only because the keyword is non-empty in this branch.
            holder.nameTv.text = MusicStoreUtils.getHighlightText(musicItem.name, searchKeyword)
        }
        holder.musicDuration.text = MusicStoreUtils.formatTimeText(musicItem.musicDuration)
        //歌词显示
        holder.lyricIcon.visibility = if (TextUtils.isEmpty(musicItem.lyricUrl)) View.GONE else View.VISIBLE
        //歌曲状态的改变
        refreshData(holder, musicItem)
        //举报：停止播放并进入反馈页面
        holder.reportBtn.setOnClickListener {
            // Stops any preview before moving to the feedback screen; if bizService is null,
            // playback still stops but no screen opens.
            MSAudioPlayer.stop()
            MSServices.bizService?.gotoFeedbackActivity(this.activity, musicItem)
        }
        //点击歌曲剪辑
        holder.clipBtn.setOnClickListener(
                object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(v: View) {
                        onMusicClipClick(musicItem, holder)
                    }
                })
        //充许音乐的信息点击
        holder.actionBtn.setOnClickListener(
                object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(v: View) {
                        onMusicActionClick(musicItem, holder)
                    }
                })

        // item点击，播放预览音乐
        holder.contentView.setOnClickListener(
                object : NoDoubleClickListener() {
                    override fun onNoDoubleClick(v: View) {
                        onItemClick(musicItem)
                    }
                })
    }

    /**
     * 处理item点击事件
     */
    private fun onItemClick(musicItem: MusicItem) {

        // The network is checked only when the item is not playing and has no local file, so
        // tapping a playing item to stop it works offline.
        if (musicItem.playState == MusicStoreAPI.PlayState.PLAY || FileUtils.isFileExists(musicItem.musicPath)) {
            //直接播放本地 网络正常不正常，播放都逻辑走下面。
        } else {
            //播放网络音乐，判断网络是否不可用，网络不可用直接返回
            if (!checkNetToast()) return
        }
        //播放音乐.
        togglePlayState(musicItem, !FileUtils.isFileExists(musicItem.musicPath))
    }

    /**
     * 点击音乐信息
     */
    private fun onMusicActionClick(musicItem: MusicItem, helper: FeatureViewHolder) {
        // Reads the download state once at the start of the click handler.
        val downloadState = musicItem.state
        val isLocalMusicExists = FileUtils.isFileExists(musicItem.musicPath)
        // FINISH alone is not enough: if the file was deleted, the item goes through the download
        // branch again.
        if (MusicStoreAPI.DownLoadState.FINISH == downloadState && isLocalMusicExists) {
            showDownloadDialog()
            interceptUseMusic(musicItem)
        } else if (checkNetToast()) {
            // A second tap during a download returns false here, so the item reverts to NORMAL and
            // no new download starts.
            if (updateDownloadState(helper, musicItem)) {
                //开始下载
                MSDownloader.download(musicItem)
                downloadMusicItem = musicItem
                // Records the use path so that the FINISH event calls interceptUseMusic for this
                // item.
                mStartDownloadType = DOWNLOAD_BY_USE
                showDownloadDialog()
            }
        }
    }

    /**
     * clip点击.
     */
    private fun onMusicClipClick(musicItem: MusicItem, helper: FeatureViewHolder) {
        val downloadState = musicItem.state
        val isLocalMusicExists = FileUtils.isFileExists(musicItem.musicPath)
        if (MusicStoreAPI.DownLoadState.FINISH == downloadState && isLocalMusicExists) {
            //如果音乐处于播放状态，则停止播放
            if (MusicStoreAPI.PlayState.PLAY == musicItem.playState) {
                togglePlayState(musicItem, false)
            }
            // The beat config is read from disk only when it is not cached and a path exists. Both
            // success and error go on to onClipClick, so a failed load costs only the beat data.
            if (MSBeatManager.getMusicBeatConfigFromCache(musicItem.id) == null && !TextUtils.isEmpty(musicItem.beatConfigPath)) {
                onLoading()
                val disposable = MSBeatManager.getMusicBeatConfigFromDisk(musicItem.id, musicItem.beatConfigPath)
                        .subscribe(Consumer { _ ->
                            onLoaded()
                            onMusicClipListener.onClipClick(musicItem)
                        }, Consumer { throwable ->
                            Logger.exception(TAG, "getMusicBeatConfig ", throwable)
                            onLoaded()
                            onMusicClipListener.onClipClick(musicItem)
                        })
                // Tracked so that onDestroy can dispose a load still in flight.
                disposables.add(disposable)
            } else {
                onMusicClipListener.onClipClick(musicItem)
            }
        } else if (checkNetToast()) {
            // Same toggle as the use button: a second tap during a download cancels the local
            // state instead of starting again.
            if (updateDownloadState(helper, musicItem)) {
                //开始下载
                MSDownloader.download(musicItem)
                downloadMusicItem = musicItem
                // Marks the clip path so that FINISH opens the clip screen instead of returning
                // the music.
                mStartDownloadType = DOWNLOAD_BY_CLIP
                showDownloadDialog()
            }
        }
    }

    /**
     * 判断网络是否可用，不可用时提示.
     */
    private fun checkNetToast(): Boolean {
        // Returns the connectivity result and shows a toast only when it is false, so callers can
        // simply return on false.
        val hasNetwork = NetworkUtils.isNetworkConnected(activity)
        if (!hasNetwork) {
            ToastUtil.show(R.string.music_store_network_unavailable)
        }
        return hasNetwork
    }

    /**
     * Unsubscribes first so no bus event runs against disposed loads or a released cropper.
     */
    fun onDestroy() {
        Sly.unSubscribe(this)
        disposables.dispose()
        musicCropper?.cancel()
        musicCropper?.release()
    }

    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        // Marks the failed item ERROR, then changePlayState resets every other item's playState to
        // NORMAL and refreshes those rows along with the failed one.
        event.musicItem?.prepareState = MusicStoreAPI.PreparedState.ERROR
        changePlayState(event.musicItem)

        // 只有播放当前音乐时才显示错误Toast
        if (event.musicItem != null && getData().contains(event.musicItem)) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                ToastUtil.show(R.string.music_store_play_failed)
            }
        }
    }

    @MessageBinding
    fun onMSPlayerPreparedEvent(event: MSPlayerPreparedEvent) {
        // Every listed item is reset to NORMAL prepare state, but only the streaming item's row is
        // refreshed, through the partial payload.
        event.musicItem?.prepareState = MusicStoreAPI.PreparedState.NORMAL

        data.forEach {
            it.prepareState = MusicStoreAPI.PreparedState.NORMAL
        }

        onlinePlayMusicItem?.let {
            notifyPrepareStateChanged(it.id)
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        // Normalises every other item's playState and refreshes the event item's row; the event
        // item's own playState is not changed here.
        changePlayState(event.musicItem)
    }

    /**
     * 刷新下载的状态
     */
    @MessageBinding
    fun refreshMusicDownloadState(event: MSDownloadStateChangedEvent) {
        // Events are matched by id against the single tracked download.
        downloadMusicItem?.let {
            if (event.music.id == it.id) {
                if (event.music.state == MusicStoreAPI.DownLoadState.FINISH) {
                    // The start type is copied first because resetDownloadState sets
                    // mStartDownloadType to 0.
                    val startType = mStartDownloadType
                    // Dismisses the progress dialog; the use path shows it again so cropping can
                    // report progress.
                    resetDownloadState()
                    if (startType == DOWNLOAD_BY_USE) {
                        showDownloadDialog()
                        interceptUseMusic(event.music)
                    } else if (startType == DOWNLOAD_BY_CLIP) {
                        if (MusicStoreAPI.PlayState.PLAY == event.music.playState) {
                            togglePlayState(event.music, false)
                        }
                        onMusicClipListener.onClipClick(event.music)
                        // On the clip path the beat config is checked after the clip screen is
                        // requested, not before.
                        MSBeatManager.checkBeatConfig(event.music)
                    }
                } else if (event.music.state == MusicStoreAPI.DownLoadState.ERROR) {
                    // A failed download only clears the tracking and closes the dialog; no message
                    // is shown here.
                    resetDownloadState()
                } else if (event.music.state == MusicStoreAPI.DownLoadState.DOWNLOADING) {
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        // Progress is read from the tracked item and shown only while the dialog
                        // is visible.
                        progressDialog!!.setProgress(downloadMusicItem!!.musicProgress)
                    }
                }
            }
        }
    }

    /**
     * 拦截使用歌曲. 如果缺省 选的都有 所以直接 拦截下来。
     */
    private fun interceptUseMusic(musicItem: MusicItem) {
        // 对不满足业务要求的音乐进行裁剪
        val launchOption = MSServices.launchOption
        // 业务视角的裁剪时长
        if (launchOption.needRealClip && launchOption.clipDurationS > 0L) {
            // Crops from second 0 for clipDurationS seconds; for example, a clipDurationS of 15
            // yields a 0–15 s clip. Without needRealClip or with a non-positive duration, the full
            // file is used unchanged.
            startCrop(musicItem, musicItem.musicPath, 0, launchOption.clipDurationS.toInt())
        } else {
            // 人门视角不裁剪
            useMusic(musicItem)
        }
    }

    /**
     * 真正的使用音频（包括检测节拍点和返回前一页面）
     */
    internal fun useMusic(musicItem: MusicItem) {
        // 检测音乐文件是否包含有效节拍点信息
        MSBeatManager.checkBeatConfig(musicItem)

        // 停止播放已下载文件
        MSAudioPlayer.stop()

        // 返回结果
        activity.returnResult(musicItem, 0, MSAudioPlayer.getDuration(musicItem.musicPath!!) / 100)
    }

    /**
     * 开始裁剪
     */
    private fun startCrop(musicItem: MusicItem, inputPath: String?, mutableStartTime: Int, mutableDuration: Int) {
        // Creates a new cropper for each crop; both onError and onEnd release it and set the field
        // back to null.
        musicCropper = MyMusicCropper()
        musicCropper!!.setMediaListener(object : MediaListener {
            override fun onProgress(progress: Float) {
                // Callbacks may arrive off the main thread, so they are posted to the UI; a
                // progress of 0.42 is shown as 42.
                activity.runOnUiThread { progressDialog?.setProgress((progress * 100).toInt()) }
            }

            override fun onError(errorType: Int, errorMessage: String?) {
                Logger.info(BaseQuickAdapter.TAG, "onError() called with: p0 = $errorType, p1 = $errorMessage")
                // Releases and clears the cropper before the UI work, so a later cancel from the
                // dialog finds nothing to act on.
                musicCropper?.release()
                musicCropper = null

                activity.runOnUiThread {
                    hideDownloadDialog()
                    ToastUtil.show(R.string.music_store_clip_failed)
                }
            }

            override fun onExtraInfo(infoType: Int, info: String?) {}

            override fun onEnd() {
                musicCropper?.release()
                musicCropper = null

                // The dialog is hidden and useMusic returns the result on the UI thread, after the
                // cropper has been released.
                activity.runOnUiThread {
                    hideDownloadDialog()
                    useMusic(musicItem)
                }
            }
        })
        val outputPath = MusicStoreUtils.getCropOutputPath()
        // The output path is stored before cropping starts, so musicClipPath is set even when the
        // crop fails.
        musicItem.musicClipPath = outputPath
        // The start is given in milliseconds and converted to whole seconds (0 stays 0); the
        // duration is passed on unchanged in seconds.
        val startSecond = mutableStartTime / 1000
        val duration = mutableDuration
        // 二次裁剪
        musicCropper!!.startCrop(inputPath, startSecond, duration, outputPath)
    }

    /**
     * 改变播放状态
     */
    private fun togglePlayState(musicItem: MusicItem, isOnlineMusic: Boolean) {
        // Flips between PLAY and STOP; any other state, including NORMAL, becomes PLAY.
        if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
            musicItem.playState = MusicStoreAPI.PlayState.STOP
        } else {
            musicItem.playState = MusicStoreAPI.PlayState.PLAY
        }
        if (isOnlineMusic) {
            if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
                musicItem.prepareState = MusicStoreAPI.PreparedState.PREPARING
                // Remembered so that the prepared event can refresh this row's cover through the
                // partial payload.
                this.onlinePlayMusicItem = musicItem
                MSAudioPlayer.play(musicItem.musicUrl, musicItem)
            } else {
                MSAudioPlayer.stop()
            }
        } else {
            if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
                MSAudioPlayer.play(musicItem.musicPath, musicItem)
            } else {
                MSAudioPlayer.stop()
            }
            // Local playback never waits on preparation, so no row needs a prepared refresh.
            this.onlinePlayMusicItem = null
        }
    }

    /**
     * 改变所有播放状态
     */
    private fun changePlayState(musicItem: MusicItem?) {
        // Example: A is PLAY, B is STOP and C is NORMAL, and the event is for C. A and B become
        // NORMAL, and rows A, B and C are refreshed.
        var notifyList = mutableListOf<MusicItem>()
        data.forEach {
            if (musicItem != null && musicItem.id == it.id) {
                return@forEach
            }
            if (it.playState != MusicStoreAPI.PlayState.NORMAL) {
                it.playState = MusicStoreAPI.PlayState.NORMAL
                notifyList.add(it)
            }
        }
        musicItem?.let {
            notifyList.add(musicItem)
        }
        notifyPlayStateChanged(notifyList)
    }

    /**
     * 更新下载状态
     */
    private fun updateDownloadState(helper: FeatureViewHolder, musicItem: MusicItem): Boolean {
        // Acts as a toggle: DOWNLOADING reverts to NORMAL with progress 0 and returns false; any
        // other state becomes DOWNLOADING and returns true, which tells the caller to start the
        // download.
        if (MusicStoreAPI.DownLoadState.DOWNLOADING == musicItem.state) {
            //取消下载
            musicItem.state = MusicStoreAPI.DownLoadState.NORMAL
            musicItem.musicProgress = 0
            refreshData(helper, musicItem)
            return false
        } else {
            musicItem.state = MusicStoreAPI.DownLoadState.DOWNLOADING
            refreshData(helper, musicItem)
            return true
        }
    }

    private fun notifyPlayStateChanged(notifyList: MutableList<MusicItem>) {
        //只需要刷新播放的状态就好，其他状态不用刷新
        for (i in headerLayoutCount until itemCount) {
            val item = data.getOrNull(i - headerLayoutCount)
            if (item != null) {
                for (n in notifyList) {
                    if (n.id == item.id) {
                        try {
                            // Notifies once for each matching id; an exception from notifying is
                            // printed and the loop goes on.
                            notifyItemChanged(i)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private fun notifyPrepareStateChanged(musicId: Long) {
        //只需要刷新播放的状态就好，其他状态不用刷新
        for (i in headerLayoutCount until itemCount) {
            // Matches the row by id, sets its prepare state back to NORMAL and sends the payload,
            // so only convertPayloads runs for it.
            val item = data.get(i - headerLayoutCount)
            if (item != null && item.id == musicId) {
                item.prepareState = MusicStoreAPI.PreparedState.NORMAL
                try {
                    notifyItemChanged(i, PAYLOAD_PLAYPARTION)
                } catch (e: Exception) {
                    Logger.error(TAG, "notifyPlayPrepareChange failed.")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     *
     * 数据发生改变
     */
    private fun refreshData(helper: FeatureViewHolder?, musicItem: MusicItem?) {
        // Does nothing if the holder or the item is null. NORMAL hides the bottom bar, clip and
        // report buttons; PLAY and STOP show them; any other state leaves their visibility as it
        // was.
        if (null == helper || null == musicItem) return
        when (musicItem.playState) {
            MusicStoreAPI.PlayState.NORMAL -> {
                helper.bottomLayout.visibility = View.GONE
                helper.clipBtn.visibility = View.GONE
                helper.reportBtn.visibility = View.GONE
            }
            MusicStoreAPI.PlayState.PLAY -> {
                helper.bottomLayout.visibility = View.VISIBLE
                helper.clipBtn.visibility = View.VISIBLE
                helper.reportBtn.visibility = View.VISIBLE
            }
            MusicStoreAPI.PlayState.STOP -> {
                helper.bottomLayout.visibility = View.VISIBLE
                helper.clipBtn.visibility = View.VISIBLE
                helper.reportBtn.visibility = View.VISIBLE
            }
            else -> {
            }
        }

        helper.coverContainer.changeState(musicItem.imgUrl, musicItem.prepareState, musicItem.playState)

        val id = musicItem.id
        // Only the tracked download's row pushes its progress to the dialog.
        if (null != downloadMusicItem && id == downloadMusicItem!!.id) {
            //如果当前更新得Item正处于下载中，则显示进度
            val downloadState = musicItem.state
            if (MusicStoreAPI.DownLoadState.DOWNLOADING == downloadState) {
                progressDialog?.setProgress(musicItem.musicProgress)
            }
        }
    }

    /**
     * 取消下载状态，只有在下载中的才取消
     * 回正常状态
     */
    private fun cancelDownloadState(item: MusicItem?) {
        // Only a DOWNLOADING item is set back to NORMAL with progress 0; FINISH and ERROR are left
        // as they are.
        if (null == item) {
            return
        }
        val downloadState = item.state
        if (MusicStoreAPI.DownLoadState.DOWNLOADING == downloadState) {
            item.state = MusicStoreAPI.DownLoadState.NORMAL
            item.musicProgress = 0
        }
    }

    /**
     * 重置下载状态
     * 因为下载状态针对时时下载只能下载一个，一个一个下载
     */
    private fun resetDownloadState() {
        // Clears the single download slot so that later download events are ignored until a new
        // download starts.
        downloadMusicItem = null
        mStartDownloadType = 0
        progressDialog?.let {
            it.setProgress(0)
            it.dismiss()
        }
    }

    /**
     * 下载时显示下载框
     */
    private fun showDownloadDialog() {
        // Skipped for a finishing or destroyed activity, where showing a window is not possible.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Created once. Its cancel listener copies downloadMusicItem before resetDownloadState
        // clears it, because that copy is what cancelDownload needs.
        if (null == progressDialog) {
            progressDialog = MSProgressDialog(activity)
            progressDialog!!.setMessage(progressDialog!!.context.getString(R.string.music_store_loading))
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setOnCancelListener {
                Logger.info(TAG, "onCancel")
                // 重置前记下正在下载的音乐，用于取消下载
                val cancelItem = downloadMusicItem
                //如果没下载完 则直接回正常状态.
                cancelDownloadState(downloadMusicItem)
                //下载状态重置
                resetDownloadState()
                // 取消裁剪
                musicCropper?.cancel()
                // 取消下载
                MSDownloader.cancelDownload(cancelItem)
            }
        }
        // Progress restarts at 0 each time the dialog is shown, for both downloading and cropping.
        progressDialog?.let {
            it.setProgress(0)
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * 隐藏下载框
     */
    internal fun hideDownloadDialog() {
        // Only dismisses the dialog; download tracking and state are left unchanged.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    private fun onLoading() {
        // Does nothing for a finishing activity. An existing dialog is dismissed and then shown
        // again rather than created a second time.
        val tmp = if (!activity.isFinishing && !activity.isDestroyed) activity else null
        tmp?.let {
            if (loadingDialog != null) loadingDialog?.dismiss()

            if (loadingDialog == null) {
                loadingDialog = MSLoadingDialog(it)
                loadingDialog!!.setCanceledOnTouchOutside(false)
            }

            loadingDialog!!.let {
                if (!loadingDialog!!.isShowing) {
                    loadingDialog!!.show()
                }
            }
        }
    }

    /**
     * Called from both the success and error callbacks of the beat-config load.
     */
    private fun onLoaded() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    companion object {
        private const val TAG = "MusicFeaturedAdapter2"
        /**
         * 使用了当前item的音乐
         */
        const val DOWNLOAD_BY_USE = 1
        /**
         * clip的当前Item的音乐
         */
        const val DOWNLOAD_BY_CLIP = 2

        /**
         * The payload key that convertPayloads looks for to run the cover-only partial bind.
         */
        const val PAYLOAD_PLAYPARTION = "playprepar"
    }
}
