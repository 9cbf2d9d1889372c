/*
 * Backs a RecyclerView list of MusicInfo rows on the music edit screen. It binds each row's cover,
 * name and selection widgets, and turns taps into selection, download or clip-dialog steps. A tap
 * clears the previously current music, records the tapped row in the view model, and then, if not
 * within 500 ms of the last accepted tap, passes the item to selectMusic. selectMusic advances the
 * item's numeric state and either reports it to the listener, starts a download, or opens the clip
 * dialog. Downloads are tracked through downloadingItem and pendingAction, and the Sly-bound
 * refreshMusicDownloadState finishes them; subscription follows attach and detach, and
 * setItemSelectListener must run before any tap.
 */
package com.bi.minivideo.main.camera.edit.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseapi.service.image.IImageService
import com.bi.baseui.dialog.LoadingDialog
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.MusicEditFragment
import com.bi.musicstore.music.beat.MusicBeatConfig
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.downloader.MSDownloader
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstorewrapper.MusicInfo
import com.yy.mobile.ui.widget.MarqueeTextView
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.valid.BlankUtil
import app.core.naming.NetworkState
import app.util.permission.ToastUtil
import app.music.edit.viewmodel.MusicEditViewModel
import music.data.MusicDataRepository
import io.reactivex.functions.Consumer
import app.log.Logger
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class MusicAdapter(private val fragment: Fragment, private val musicViewModel: MusicEditViewModel) :
    RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    /**
     * Item whose download events are followed; events for any other id are ignored, and
     * resetDownloadState clears it after FINISH or ERROR.
     */
    private var downloadingItem: MusicItem? = null
    private val musicList = ArrayList<MusicInfo>()
    /**
     * Time of the last tap that reached selectMusic; it drives the 500 ms debounce in the click
     * listener.
     */
    private var lastClickTime: Long = 0
    /**
     * Set by startDownload to editAction or clipAction and read when the tracked download
     * finishes; any other value runs neither branch.
     */
    private var pendingAction: Int = 0
    private val editAction = 1
    private val clipAction = 2

    private var loadingDialog: LoadingDialog? = null

    private var downloadDialog: ProgressLoadingDialog? = null

    /**
     * Gate for network work: returns true when online, otherwise shows the not-capable toast and
     * returns false.
     */
    fun checkNetToast(): Boolean {
        return if (!NetworkState.isAvailable()) {
            ToastUtil.show(fragment.getString(R.string.str_network_not_capable))
            false
        } else true
    }

    /**
     * Advances the tapped item's state. The no-music entry always becomes state 1 and is reported
     * at once. A state-0 item becomes 1 and is reported when it must be fetched online, or 2 when
     * a stored file exists. A state-2 item downloads or opens its clip. States 1, 3 and others do
     * nothing here.
     */
    private fun selectMusic(info: MusicInfo) {
        if (info == musicViewModel.getNoMusicItem()) {
            info.state = 1
            itemSelectListener.onItemSelected(info)

            // The recorded position is only meaningful for the tab that owns it, so rows are
            // refreshed only when that tab is the one shown.
            if (musicViewModel.getCurrentPosition().tabId == musicViewModel.getCurrentTabId()) {
                notifyItemSafely(musicViewModel.getCurrentPosition().position)
            }

            return
        }
        // A non-null result means the music is already downloaded or is local, per the comment
        // below.
        val musicItem: MusicItem? = musicViewModel.findMusicItem(info.id.toLong(), info.isLocalMusic)
        when (info.state) {
            0 -> {
                if (musicItem == null) {
                    // Offline with nothing stored: the item goes to state 2 and playback stops
                    // without notifying the listener, so the next tap takes the download branch.
                    if (!checkNetToast()) {
                        info.state = 2
                        MSAudioPlayer.stop()
                    } else {
                        info.state = 1
                        itemSelectListener.onItemSelected(info)
                    }
                } else {
                    //已经下载完成  或者是本地音乐
                    copyMusicPaths(info, musicItem)
                    info.state = 2
                    itemSelectListener.onItemSelected(info)
                }

                if (musicViewModel.getCurrentPosition().tabId == musicViewModel.getCurrentTabId()) {
                    notifyItemSafely(musicViewModel.getCurrentPosition().position)
                }

            }
            // Tap on an item already in state 2. A missing file is downloaded with clipAction so
            // the clip dialog opens when it finishes; state 3 hides the row spinner while the
            // download dialog shows progress.
            2 -> {
                if (musicItem == null) {
                    //下载音乐
                    startDownload(info, clipAction)
                    info.state = 3


                } else {
                    //播放截取的音乐
                    playMusic(musicItem, info.musicStartTime)
                }

                if (musicViewModel.getCurrentPosition().tabId == musicViewModel.getCurrentTabId()) {
                    notifyItemSafely(musicViewModel.getCurrentPosition().position)
                }
            }

            else -> {

            }
        }
    }

    override fun getItemCount(): Int {
        return musicList.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        MLog.info(TAG, "onAttachedToRecyclerView")
        super.onAttachedToRecyclerView(recyclerView)
        Sly.subscribe(this)
    }

    /**
     * For the owner to call on teardown; it unsubscribes even if detach already did.
     */
    fun onDestroy() {
        Sly.unSubscribe(this)
        MLog.info(TAG, "onDestroy")
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        MLog.info(TAG, "onDetachedFromRecyclerView")
        super.onDetachedFromRecyclerView(recyclerView)
        Sly.unSubscribe(this)
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val v = inflater.inflate(R.layout.edit_music_item, parent, false)
        return ViewHolder(v)
    }

    /**
     * Must be set through setItemSelectListener before selectMusic runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemSelectListener: ItemSelectListener

    interface ItemSelectListener {
        fun onItemSelected(info: MusicInfo)
    }

    /**
     * Copies the entries into the adapter's own list, so later structural changes to the caller's
     * list do not touch the rows; null yields an empty list. Every row is rebound.
     */
    fun setMusicList(list: List<MusicInfo>?) {
        musicList.clear()
        if (null != list) {
            musicList.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setItemSelectListener(listener: ItemSelectListener) {
        itemSelectListener = listener
    }

    /**
     * Stops playback, then opens the clip dialog with the item and the second argument unchanged.
     * When no beat config is cached but a config path exists, the config is loaded first behind
     * the loading dialog. The dialog opens on success and on error alike.
     */
    fun playMusic(item: MusicItem, position: Int) {
        MSAudioPlayer.stop()
        val config: MusicBeatConfig? = MusicDataRepository.getInstance().getCachedConfig(item.id)
        if (config == null && !BlankUtil.isBlank(item.beatConfigPath)) {
            onLoading()
            MusicDataRepository.getInstance()
                .createConfigObservable(item.id, item.beatConfigPath)
                .subscribe(Consumer<MusicBeatConfig> { config ->
                    onLoaded()
                    (getFragment() as MusicEditFragment).showMusicClipDialog(item, position)
                }, Consumer { error ->
                    MLog.error(TAG, "getMusicBeatConfig ", error)
                    onLoaded()
                    (getFragment() as MusicEditFragment).showMusicClipDialog(item, position)
                })
        } else
            (fragment as MusicEditFragment).showMusicClipDialog(item, position)
    }


    /**
     * Dismisses only when the dialog is added to a fragment manager, so calling it with no dialog
     * shown does nothing.
     */
    @Synchronized
    fun onLoaded() {
        loadingDialog?.let {
            if (it.isAdded) {
                it.dismiss()
            }
        }
    }

    /**
     * One dialog object is built lazily and reused; any earlier showing is dismissed before it is
     * shown again.
     */
    fun onLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder()
                .canceledOnTouchOutside(false)
                .showFullScreen(true)
                .build()
        }

        loadingDialog!!.show(fragment)
    }

    /**
     * Points the row's paths at the stored files so later editing uses them.
     */
    fun copyMusicPaths(info: MusicInfo, item: MusicItem) {
        info.beatConfigPath = item.beatConfigPath
        info.musicPath = item.musicPath
    }


    /**
     * Starts the download, shows the progress dialog, and remembers the item and action for
     * refreshMusicDownloadState to finish.
     */
    fun startDownload(musicInfo: MusicInfo, action: Int) {
        val item = MusicDataRepository.getInstance().convertToMusicItem(musicInfo)
        MSDownloader.download(item)
        showDownloadDialog()
        downloadingItem = item
        pendingAction = action
    }

    fun getFragment(): Fragment {
        return fragment
    }


    @MessageBinding
    fun onMusicPrepareState(busEventArgs: MSPlayerPreparedEvent) {

    }


    /**
     * Handles download events for the tracked item only. FINISH runs the pending action, marks the
     * current music as state 2 with the new path, and resets tracking. ERROR sets the current
     * music back to state 2, so a tap retries the download. DOWNLOADING updates the dialog.
     */
    @MessageBinding
    fun refreshMusicDownloadState(busEventArgs: MSDownloadStateChangedEvent) {
        downloadingItem?.let {
            if (busEventArgs.music.id == it.id) {
                if (busEventArgs.music.state == MusicStoreAPI.DownLoadState.FINISH) {
                    when (pendingAction) {
                        editAction -> {
                            (fragment as MusicEditFragment).selectMusic(busEventArgs.music, 0)
                        }
                        clipAction -> {
                            playMusic(busEventArgs.music, 0)
                        }
                    }

                    // The current music's id is converted to Long so it compares with the event's
                    // id.
                    if (busEventArgs.music.id == musicViewModel.getCurrentMusic()?.id?.toLong()) {
                        musicViewModel.getCurrentMusic()?.state = 2
                        musicViewModel.getCurrentMusic()?.musicPath =
                            busEventArgs.music.musicPath
                    }

                    resetDownloadState()
                } else if (busEventArgs.music.state == MusicStoreAPI.DownLoadState.ERROR) {
                    if (busEventArgs.music.id == musicViewModel.getCurrentMusic()?.id?.toLong()) {
                        musicViewModel.getCurrentMusic()?.state = 2
                    }
                    resetDownloadState()
                } else if (busEventArgs.music.state == MusicStoreAPI.DownLoadState.DOWNLOADING) {
                    if (downloadDialog != null) {
                        if (downloadDialog!!.isAdded) {
                            MLog.debug("MusicAdapter","info.musicProgress = ${downloadingItem!!.musicProgress}" )
                            // The progress is read from the tracked item and scaled by 100 for the
                            // dialog, so a value of 45 becomes 0.45.
                            downloadDialog!!.setProgress(downloadingItem!!.musicProgress / 100.0f)
                            downloadDialog!!.setText(fragment.getString(R.string.loading))
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing downloadingItem makes later events for that download be ignored; the dialog is
     * reset and hidden only when attached.
     */
    fun resetDownloadState() {
        downloadingItem = null
        if (downloadDialog != null) {
            if (downloadDialog!!.isAdded) {
                MLog.info(TAG, "resetDownloadState")
                downloadDialog!!.setProgress(0.0f)
                downloadDialog!!.hide()
            }
        }
    }

    /**
     * Built once and reused for every download under a fixed tag; it cannot be cancelled, and
     * dismissing it resets its progress to zero.
     */
    fun showDownloadDialog() {
        if (downloadDialog == null) {
            val builder =
                ProgressLoadingDialog.Builder()
                    .text(fragment.getString(R.string.loading))
                    .cancelable(false)
            downloadDialog = builder.build()
            downloadDialog!!.setDialogListener(object : ProgressLoadingDialog.DialogListener {
                override fun onCancel() {
                    MLog.debug(TAG, "onCancel")
                }

                override fun onDismiss() {
                    MLog.debug(TAG, "onDismiss")
                    downloadDialog!!.setProgress(0.0f)
                }
            })
        }
        downloadDialog!!.show(fragment, "MusicEditFragment_download")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val musicInfo = musicList[position]
        holder.musicNameView.text = (musicInfo.name)

        // The listener captures this bind's position and musicInfo.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (musicViewModel.getCurrentMusic() != null) {
                    // Another item was current: it is reset to state 0 and deselected, and its old
                    // row is redrawn if it belongs to the shown tab.
                    if (musicViewModel.getCurrentMusic() != musicInfo) {
                        musicViewModel.getCurrentMusic()?.state = 0
                        musicViewModel.getCurrentMusic()?.position = position
                        musicViewModel.getCurrentMusic()?.selected = false
                        if (musicViewModel.getCurrentPosition().tabId == musicViewModel.getCurrentTabId()) {
                            notifyItemSafely(musicViewModel.getCurrentPosition().position)
                        }
                    }
                }
                // The tapped row becomes the current position even when the debounce below drops
                // the tap.
                musicViewModel.getCurrentPosition().tabId = musicViewModel.getCurrentTabId()
                musicViewModel.getCurrentPosition().position = position
                musicInfo.selected = true
                // Taps at 1000 and 1300 ms: the second is dropped; one at 1600 ms passes, since
                // 1600 − 1000 = 600 > 500.
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    selectMusic(musicInfo)

                    lastClickTime = System.currentTimeMillis()
                }

            }
        })

        holder.apply {
            bindItemState(position, musicInfo, this)
        }
    }

    /**
     * Draws cover and selection widgets from the item's selected flag and state. Binding an
     * unselected row also resets its state to 0.
     */
    fun bindItemState(position: Int, info: MusicInfo, holder: ViewHolder?) {
        if (info == musicViewModel.getNoMusicItem()) {

            holder?.musicImageView?.setImageResource(R.drawable.musicpanel_none)

        } else {
            var imgUrl = musicList[position].imgUrl
            if (imgUrl != null) {
                val service = Axis.getService(IImageService::class.java)
                // When no image service is found or the load call returns null, the placeholder is
                // set directly.
                service?.universalLoadUrl(
                    imgUrl,
                    holder!!.musicImageView,
                    R.drawable.img_no_musicpic,
                    -1
                )?.let {

                } ?: holder!!.musicImageView?.setImageResource(R.drawable.img_no_musicpic)
            } else {
                holder!!.musicImageView?.setImageResource(R.drawable.img_no_musicpic)
            }
        }

        // Rebinding a selected row re-records it as the current position and tab, so the stored
        // position follows the row that is actually drawn selected.
        if (info.selected) {
            // 记录当前选中项的位置
            musicViewModel.getCurrentPosition().position = position
            musicViewModel.getCurrentPosition().tabId = musicViewModel.getCurrentTabId()

            if (info == musicViewModel.getNoMusicItem()){
                holder!!.prepareProgress.visibility = View.INVISIBLE
                holder.clipLayout.visibility = View.VISIBLE
                holder.clipView.visibility = View.INVISIBLE
            }else{
                holder!!.clipLayout.visibility = View.VISIBLE
                holder.clipView.visibility = View.VISIBLE
                // State 1 swaps the clip icon for an indeterminate spinner; state 2 shows the clip
                // icon; state 3 only hides the spinner, so the clip icon set visible above stays
                // shown.
                when (info.state) {
                    1 -> {
                        holder.clipView.visibility = View.INVISIBLE
                        holder.prepareProgress.visibility = View.VISIBLE
                        holder.prepareProgress.isIndeterminate = false
                        holder.prepareProgress.isIndeterminate = true
                    }
                    2 -> {
                        holder.prepareProgress.visibility = View.INVISIBLE
                        holder.clipView.visibility = View.VISIBLE
                    }
                    3 -> {
                        holder.prepareProgress.visibility = View.INVISIBLE
                    }
                    else -> {
                    }
                }
            }

            // Only the selected row scrolls its name and takes focus.
            holder!!.musicNameView.setMarquee(true)
            holder.musicNameView.requestFocus()

        } else {
            // Unselected rows drop back to state 0, so the next tap on them starts again at the
            // first branch of selectMusic.
            holder!!.prepareProgress.visibility = View.INVISIBLE
            info.state = 0
            holder.clipLayout.visibility = View.INVISIBLE
            holder.musicNameView.setMarquee(false)
            holder.musicNameView.clearFocus()
        }

    }


    /**
     * Positions at or beyond the list size, such as one recorded against another tab's longer
     * list, are logged instead of notified; any exception from notifying is caught and logged.
     */
    private fun notifyItemSafely(position: Int) {
        try {
            if (position < musicList.size) {
                notifyItemChanged(position)
            } else {
                MLog.error(TAG, "Can not notifyItemChanged for position %s musicList size %s", position, musicList.size)
            }
        } catch (error: Throwable) {
            Logger.error(TAG, "NotifyItemChanged Error", error)
        }
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search again.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val musicNameView: MarqueeTextView = v.findViewById(R.id.music_name)

        val musicImageView: ImageView = v.findViewById(R.id.music_image)

        val clipLayout: View = v.findViewById(R.id.music_clip_layout)

        val clipView: ImageView = v.findViewById(R.id.music_clip)

        val prepareProgress: ProgressBar = v.findViewById(R.id.music_prepare)

    }

    companion object {
        private const val TAG = "MusicAdapter"
    }
}
