/*
 * Runs the music panel of the video editor. It lists music tabs and tracks from a view model
 * shared across the activity. A tapped track is previewed through MSAudioPlayer while the editor's
 * own background music is muted. Confirming a choice writes it into the draft's EditPrivate and
 * restarts editor playback with that music. playState records how the user arrived: a tapped
 * track, a finished clip, a music-store result, the no-music item or a restored draft. It decides
 * whether the music bar drives the preview player or the editor's background music. Bar progress
 * 0..100 maps to 0.0..1.0 rates kept in editPrivate.
 */
package com.bi.minivideo.main.camera.edit

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.sdk.rhythm.RhythmCallback
import app.core.naming.NetworkState
import app.core.naming.StringUtil2
import app.nav.ActivityNavigator
import app.publish.PlayerListener
import app.video.effect.ui.base.EditActivityFragment
import app.video.effect.ui.base.EffectHolder
import edit.draft.EditDraftController
import app.music.tab.MusicTabAdapter
import app.music.edit.viewmodel.MusicEditViewModel
import music.data.MusicDataRepository
import app.wellato.RecordStatistics
import app.mini.main.widget.recycler.LoadMoreFooterListener
import app.util.permission.ToastUtil
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.music.MusicAdapter
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult
import com.bi.musicstore.music.beat.MusicBeatConfig
import com.bi.minivideo.main.camera.record.model.MagicAudio
import com.bi.minivideo.opt.EditPrivate
import com.bi.minivideo.widget.xrecyclerview.XRecyclerView
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.ui.OnMusicActionListener
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstorewrapper.IMusicStoreService
import com.bi.musicstorewrapper.MusicInfo
import com.zalsaza.ymrmodel.MediaSampleExtraInfo
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.log.MLog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The class serves several roles. It listens for tab clicks and track selection from the two
 * adapters. It receives editor progress as a PlayerListener. It gets done and close callbacks from
 * the clip dialog.
 */
class MusicEditFragment : EditActivityFragment(), MusicTabAdapter.OnTabClickListener, MusicAdapter.ItemSelectListener, OnMusicClipListener, PlayerListener, OnMusicActionListener {

    /**
     * 记录页面状态
     */
    interface MusicState {
        /**
         * These values are only compared against playState. In initialState and currentState,
         * moving the music bar changes no audio level and only stores the rate.
         */
        companion object {
            /**
             * 进入页面的初始状态
             */
            val initialState = 0
            /**
             * 选中音乐（完成/关闭/恢复）之后的状态
             */
            val clickedState = 1
            /**
             * 从音乐库返回之后的状态
             */
            val resultState = 2
            /**
             * 点击剪切完成之后状态
             */
            val doneState = 3
            /**
             * 点击切换音乐--播放状态
             */
            val changedState = 4
            /**
             * 选择不使用音乐的状态
             */
            val currentState = 5
        }
    }

    /**
     * This tag is used for every log line in this class.
     */
    companion object {
        @JvmField
        val TAG = "MusicEditFragment"
    }

    /**
     * VolumeListener has no members. onViewCreated assigns an empty implementation through
     * setVolumeListener, and the video bar listener checks that field.
     */
    interface VolumeListener

    // seekbar到进度到单位量
    private val progressScale = 100.0f
    // 用户是否拖动过seekbar
    private var musicSeekTouched = false
    private var videoSeekTouched = false
    // 音量监听
    private lateinit var volumeListener: VolumeListener
    /**
     * playState is nullable but always starts at initialState. Every assignment in this class uses
     * a MusicState value.
     */
    private var playState: Int? = MusicState.initialState
    /**
     * musicPrepared is set true only by onMusicPrepareState while the fragment is resumed. Every
     * new preview play resets it to false. onProgress rewinds the music only while it is true.
     */
    private var musicPrepared: Boolean? = false

    /**
     * mEffectHolder is the editor's panel controller, taken from the base class in onCreateView.
     * It plays the video and carries video and background-music volumes.
     */
    private lateinit var mEffectHolder: EffectHolder

    private lateinit var mIEditDraftController: EditDraftController

    /**
     * editPrivate holds the draft's music fields and volume rates. It is assigned in onCreateView
     * and re-read from the draft controller in saveMusicToEditPrivate before each write.
     */
    private lateinit var editPrivate: EditPrivate

    /**
     * The view model is scoped to the activity, so its tabs, lists and current selection outlive
     * this fragment's view.
     */
    private lateinit var musicViewModel: MusicEditViewModel

    private lateinit var musicSeekBar: SeekBar
    private lateinit var videoSeekBar: SeekBar
    private lateinit var musicAddView: ImageView
    private lateinit var musicCloseView: ImageView
    private lateinit var musicDoneView: ImageView
    private lateinit var musicLoadingView: View
    private lateinit var musicLoadingLayout: View
    private lateinit var musicLoadingText: TextView
    private lateinit var musicRecyclerView: XRecyclerView
    private lateinit var tabRecyclerView: RecyclerView
    /**
     * currentMusicInfo is the track most recently picked or previewed. Its musicStartTime is where
     * onProgress rewinds the preview when the video loops.
     */
    private var currentMusicInfo: MusicInfo? = null
    /**
     * musicClipDialog holds the clip dialog returned by the music store service. It is checked for
     * a showing dialog before reseeking or opening another one.
     */
    private var musicClipDialog: DialogFragment? = null
    /**
     * This container collects beat-config subscriptions from startEditPlayback and is cleared in
     * onDestroyView.
     */
    private val disposables = CompositeDisposable()

    private fun hideLoadingLayout() {
        musicLoadingLayout.visibility = View.GONE
    }

    /**
     * selectMusic commits the track to the draft and editor first, then stops the preview.
     * clickedState makes the music bar drive the editor's background music from then on.
     */
    fun selectMusic(musicItem: MusicItem, startTime: Int) {
        applyMusicSelection(musicItem, startTime)
        MSAudioPlayer.stop()
        playState = MusicState.clickedState
    }

    /**
     * A tapped item enters preview. The no-music item sets currentState; any other item sets
     * changedState.
     */
    override fun onItemSelected(musicInfo: MusicInfo) {
        if (musicInfo == musicViewModel.getNoMusicItem()) {
            playState = MusicState.currentState
        } else {
            playState = MusicState.changedState
        }
        // This runs after playState is set, because updateSeekBars disables the music bar only in
        // currentState.
        updateSeekBars()
        MLog.info(TAG, "musicProgress " + musicSeekBar.progress + " videoProgress " + videoSeekBar.progress)
        currentMusicInfo = musicInfo
        // The editor's background music is muted so that only the preview player is heard.
        mEffectHolder.setBackgroundMusicVolume(0f)
        // Without this reset, onProgress could rewind the new track using the previous track's
        // prepared flag.
        musicPrepared = false
        if (playState != MusicState.currentState) {
            // 本地文件存在时播放本地文件，否则播放网络地址
            if (File(musicInfo.musicPath ?: "").exists()) {
                MSAudioPlayer.play(currentMusicInfo?.musicPath, musicInfo.toMusicItem())
            } else {
                MSAudioPlayer.play(currentMusicInfo?.musicUrl, musicInfo.toMusicItem())
            }
            // Both channels follow the music bar. For example, progress 60 gives setVolume(0.6,
            // 0.6).
            MSAudioPlayer.setVolume(musicSeekBar.progress / progressScale, musicSeekBar.progress / progressScale)
        } else {
            MSAudioPlayer.setVolume(0f, 0f)
            MSAudioPlayer.stop()
        }
    }

    /**
     * A tab with no entry in the data map, or an empty list, shows a spinner when online and the
     * no-music text when offline. The list observer in initMusicList hides or replaces this state
     * once changeTab delivers data.
     */
    override fun onTabSelected(tabId: Int) {
        // 该tab还没有音乐数据时显示加载状态
        if (!musicViewModel.getMusicDataMap().containsKey(tabId) || musicViewModel.getMusicDataMap()[tabId]?.value?.size == 0) {
            if (NetworkState.isNetworkAvailable()) {
                showMusicLoading()
            } else {
                showNoMusicText()
            }
        }
        musicViewModel.changeTab(tabId)
    }

    /**
     * The order matters: startPlayback reads musicPath, the rates and the start time from
     * editPrivate, so they must be saved first. The bars are refreshed last from the saved rates.
     */
    fun applyMusicSelection(musicInfo: MusicItem?, startTime: Int) {
        //设置editPrivate 音乐信息
        saveMusicToEditPrivate(musicInfo, startTime)
        //更新播放
        startPlayback()
        refreshVolumeControls()
    }

    /**
     * dismissAllowingStateLoss does not throw if the activity state is already saved. Clearing the
     * field lets a later showMusicClipDialog create a fresh dialog.
     */
    fun dismissMusicClipDialog() {
        musicClipDialog?.dismissAllowingStateLoss()
        musicClipDialog = null
    }

    /**
     * Restoring happens only when the audio mixer already has a music path, meaning the draft
     * carries music. playState then becomes clickedState even when the track is not found in the
     * lists.
     */
    fun restoreSelectedMusic() {
        val audioMixer = CameraModel.instance().getAudioMixer()
        if (audioMixer != null && !StringUtil2.isEmpty(audioMixer.musicPath)) {
            //保存的上一首的音乐信息
            val isLocalMusic = if (editPrivate.mLocalMusic == 1) 1 else 0
            val selectedMusicItem: MusicItem? = musicViewModel.findMusicItem(editPrivate.musicId, isLocalMusic)

            if (selectedMusicItem != null) {
                // The item is built with start 0 and then given the draft's saved start time. That
                // way the view model's selection reopens the clip where the user left it.
                val selectedMusicInfo = MusicInfo.createFrom(selectedMusicItem, 0)
                selectedMusicInfo.musicStartTime = editPrivate.mMusicStartTime
                musicViewModel.selectMusic(selectedMusicInfo)
            } else {
                // When the draft's track is not in the lists, the no-music item is unmarked, so no
                // item shows as selected.
                musicViewModel.getNoMusicItem().selected = false
            }

            playState = MusicState.clickedState
        }
    }

    /**
     * Sets up the paged horizontal track list. The footer starts hidden and the view toggles it
     * while loading more.
     */
    fun initMusicList() {
        val footView = LayoutInflater.from(context).inflate(R.layout.edit_music_load_more_item, null)
        footView.visibility = View.GONE
        musicRecyclerView.setFootView(footView, object : LoadMoreFooterListener {
            override fun show(yourFooterView: View) {
                yourFooterView.visibility = View.VISIBLE
            }

            override fun hide(yourFooterView: View, noMore: Boolean) {
                yourFooterView.visibility = View.GONE
            }
        })
        musicRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
            }

            // Once the current tab reports its end, paging stops with setNoMore. Otherwise the
            // next page of the current tab is requested, and true is passed as the first argument.
            override fun onLoadMore() {
                if (musicViewModel.isCurrentTabEnd()) {
                    musicRecyclerView.setNoMore(true)
                    return
                }
                musicViewModel.requestEditMusicData(true, musicViewModel.getCurrentTabId())
            }
        })
        // The current list is set right away, so cached data shows before the first LiveData
        // update arrives.
        musicRecyclerView.setAdapter(MusicAdapter(this, musicViewModel))
        (musicRecyclerView.getAdapter() as MusicAdapter).setMusicList(musicViewModel.getCurrentMusicList())
        musicViewModel.getCurrentMusicLiveData()
                .observe(viewLifecycleOwner, object : Observer<List<MusicInfo>> {
                    override fun onChanged(musicInfos: List<MusicInfo>?) {
                        MLog.info(TAG, "mCurrentMusicList observe %s", musicInfos)
                        (musicRecyclerView.getAdapter() as MusicAdapter).setMusicList(musicInfos)
                        musicRecyclerView.loadMoreComplete()
                        // A null or empty result shows the no-music text. Any data hides the
                        // loading layout.
                        if (musicInfos == null || musicInfos.size == 0) {
                            showNoMusicText()
                        } else {
                            hideLoadingLayout()
                        }
                    }
                })
        (musicRecyclerView.getAdapter() as MusicAdapter).setItemSelectListener(this)
        musicRecyclerView.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
    }

    /**
     * The music bar routes volume by playState. clickedState and resultState set the editor's
     * background music and mute the preview. changedState and doneState set the preview and mute
     * the background music. Other states only store the rate.
     */
    fun initSeekBars() {
        musicSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // With progressScale 100, progress 75 becomes 0.75.
                    val progressFloat = progress / progressScale
                    MLog.info(TAG, " setMusicVolume = $progressFloat")
                    if (playState == MusicState.clickedState) {
                        mEffectHolder.setBackgroundMusicVolume(progressFloat)
                        MSAudioPlayer.setVolume(0f, 0f)
                    } else if (playState == MusicState.resultState) {
                        mEffectHolder.setBackgroundMusicVolume(progressFloat)
                        MSAudioPlayer.setVolume(0f, 0f)
                    } else if (playState == MusicState.changedState) {
                        MSAudioPlayer.setVolume(progressFloat, progressFloat)
                        mEffectHolder.setBackgroundMusicVolume(0.0f)
                    } else if (playState == MusicState.doneState) {
                        MSAudioPlayer.setVolume(progressFloat, progressFloat)
                        mEffectHolder.setBackgroundMusicVolume(0.0f)
                    }
                    // The rate is stored in every state, so the next startEditPlayback or
                    // updateSeekBars uses it.
                    editPrivate.mMusicRate = progressFloat
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // The touched flag and statistic are recorded only when the user releases the bar, not
            // on each progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                musicSeekTouched = true
                RecordStatistics.reportEvent("0006")
                MLog.info(TAG, "onStopTrackingTouch")
            }
        })
        videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val progressFloat = progress / progressScale
                    MLog.info(TAG, " setVideoVolume = $progressFloat")
                    if (volumeListener != null) {
                        // The video bar changes only the editor's video volume and mVideoRate. It
                        // never affects the preview player.
                        mEffectHolder.setVideoVolume(progressFloat)
                        editPrivate.mVideoRate = progressFloat
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoSeekTouched = true
                RecordStatistics.reportEvent("0005")
                MLog.info(TAG, "onStopTrackingTouch")
            }
        })
        // Sets the starting enable state and positions. With music in the mixer, the video bar is
        // enabled only when the clip has mic audio, and the saved rates are shown. With no mixer,
        // nothing here is changed.
        val audioMixer = CameraModel.instance().getAudioMixer()
        if (audioMixer != null) {
            if (!StringUtil2.isEmpty(audioMixer!!.musicPath)) {
                videoSeekBar.isEnabled = mEffectHolder.haveMicAudio()
                videoSeekBar.thumb = if (videoSeekBar.isEnabled)
                    resources.getDrawable(R.drawable.icon_beauty_seekbar)
                else
                    resources.getDrawable(R.drawable.icon_beauty_seekbar_unable)
                musicSeekBar.isEnabled = true
                musicSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbar)
                // For example, mVideoRate 0.25 puts the bar at 25.
                videoSeekBar.progress = (editPrivate.mVideoRate * progressScale).toInt()
                musicSeekBar.progress = (editPrivate.mMusicRate * progressScale).toInt()
            } else {
                // With no music yet the defaults are written first, so a track picked here starts
                // from them and the bars show them. A draft with music keeps its own rates.
                applyDefaultVolumes()
                videoSeekBar.isEnabled = true
                videoSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbar)
                musicSeekBar.isEnabled = false
                musicSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbar_unable)

                videoSeekBar.progress = (editPrivate.mVideoRate * progressScale).toInt()
                musicSeekBar.progress = (editPrivate.mMusicRate * progressScale).toInt()
            }
        }
    }

    /**
     * Mirrors initMusicList: the adapter gets the current tabs at once, and later tab lists arrive
     * through the observer bound to the view lifecycle.
     */
    fun initTabList() {
        tabRecyclerView.setAdapter(MusicTabAdapter())
        (tabRecyclerView.getAdapter() as MusicTabAdapter).setTabData(musicViewModel.getTabList())
        musicViewModel.getTabListLiveData()
                .observe(viewLifecycleOwner, object : Observer<List<EditMusicDataResult.MusicTabInfo>> {
                    override fun onChanged(musicTabInfos: List<EditMusicDataResult.MusicTabInfo>?) {
                        (tabRecyclerView.getAdapter() as MusicTabAdapter).setTabData(musicTabInfos)
                    }
                })
        (tabRecyclerView.getAdapter() as MusicTabAdapter).setItemClickListener(this)
        tabRecyclerView.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
    }

    /**
     * Binds views and click handlers. Must run before initMusicList, initTabList and initSeekBars,
     * which use these fields.
     */
    fun bindViews(view: View) {
        musicRecyclerView = view.findViewById(R.id.music_list)
        tabRecyclerView = view.findViewById(R.id.music_tab_list)

        musicAddView = view.findViewById(R.id.music_add)
        musicAddView.setOnClickListener(View.OnClickListener {
            // Duration is divided by 1000 and truncated before it goes to the store, so 15500
            // becomes 15.
            val duration = (mEffectHolder.duration / 1000).toInt()
            ActivityNavigator.startMusicStore(editActivity, 5, duration, "music_from_edit")
        })

        musicDoneView = view.findViewById(R.id.music_done)
        // Done confirms what the view model holds as current. The no-music item commits silence. A
        // store result was already applied in onActivityResult. Other tracks are committed if
        // found locally or downloaded if not.
        musicDoneView.setOnClickListener(View.OnClickListener {
            currentMusicInfo = musicViewModel.getCurrentMusic()
            if (currentMusicInfo != null) {
                if (currentMusicInfo == musicViewModel.getNoMusicItem()) {
                    // Choosing no music commits it with start 0, mutes background music and zeroes
                    // both statistic fields.
                    val musicItem = MusicDataRepository.getInstance().convertToMusicItem(currentMusicInfo)!!
                    selectMusic(musicItem, 0)
                    mEffectHolder.setBackgroundMusicVolume(0f)
                    RecordStatistics.recordStats.extraParamP = "0"
                    RecordStatistics.recordStats.extraParamL = "0"
                } else {
                    if (playState == MusicState.resultState) {
                        val musicId = currentMusicInfo!!.id.toString()
                    } else {
                        // The statistic is updated only for a previewed track that differs from
                        // the view model's selected one.
                        if (playState == MusicState.doneState || playState == MusicState.changedState) {
                            //大数据统计，选择音乐界面应该被统计
                            if (currentMusicInfo != musicViewModel.getSelectedMusic()) {
                                RecordStatistics.recordStats.extraParamP = currentMusicInfo!!.id.toString()
                                RecordStatistics.recordStats.extraParamL = "4"
                            }
                        }
                        // A null lookup means the track is not available locally. Online it is
                        // downloaded through the adapter; offline a toast is shown and nothing is
                        // committed.
                        val musicItem = musicViewModel.findMusicItem(currentMusicInfo!!.id.toLong(), currentMusicInfo!!.isLocalMusic)
                        if (musicItem == null) {
                            if (NetworkState.isNetworkAvailable()) {
                                (musicRecyclerView.getAdapter() as MusicAdapter).startDownload(currentMusicInfo!!, 1)
                            } else {
                                ToastUtil.show(getString(R.string.str_network_less_music))
                            }
                        } else {
                            selectMusic(musicItem, currentMusicInfo!!.musicStartTime)
                        }
                    }
                }
            }
            // The panel closes in every branch, including while a download starts.
            editActivity.closeMusicPanel()
        })

        musicCloseView = view.findViewById(R.id.music_close)
        // Close always means no music, whatever was previewed.
        musicCloseView.setOnClickListener(View.OnClickListener {
            currentMusicInfo = musicViewModel.getNoMusicItem()//点击关闭的时候就是选择不使用音乐
            val musicItem = MusicDataRepository.getInstance().convertToMusicItem(currentMusicInfo)!!
            selectMusic(musicItem, 0)
            RecordStatistics.recordStats.extraParamP = "0"
            RecordStatistics.recordStats.extraParamL = "0"
            editActivity.closeMusicPanel()
        })

        videoSeekBar = view.findViewById(R.id.record_seekbar)
        musicSeekBar = view.findViewById(R.id.music_seekbar)

        musicLoadingLayout = view.findViewById(R.id.loading)
        musicLoadingView = view.findViewById(R.id.loading_progress)
        musicLoadingText = view.findViewById(R.id.content)
    }

    /**
     * Handles any request code. Only a result carrying a "music_info" MusicItem is used, together
     * with an optional "music_start_time" that defaults to 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) {
            return
        }
        val musicInfo = data.getParcelableExtra<MusicItem>("music_info")
        if (musicInfo != null) {
            val musicStartTime = data.getIntExtra("music_start_time", 0)
            val currentMusic = musicViewModel.getCurrentMusic()
            // The old current item is unmarked before the new one is selected, so the list never
            // shows two selected items.
            currentMusic?.selected = false
            musicViewModel.selectMusic(MusicInfo.createFrom(musicInfo, musicStartTime))
            scrollTabToFirst()
            // This copy has start 0, while the view model's copy carries musicStartTime.
            currentMusicInfo = MusicInfo.createFrom(musicInfo, 0)
            playState = MusicState.resultState
            MSAudioPlayer.stop()
            MSAudioPlayer.setVolume(0f, 0f)
            val videoProgress = videoSeekBar.progress / progressScale
            val musicProgress = musicSeekBar.progress / progressScale
            // For example, bars at 50 and 100 give setVolume(0.5, 1.0) before the music is
            // committed.
            mEffectHolder.setVolume(videoProgress, musicProgress)
            applyMusicSelection(musicInfo, musicStartTime)
        }
    }

    /**
     * Back acts as pressing done, so the current choice is committed and the panel closed.
     * Returning false leaves further back handling to the caller.
     */
    fun onBackPressed(): Boolean {
        musicDoneView.performClick()
        return false
    }

    /**
     * Starting a clip rewinds the video to its start.
     */
    override fun onClipClick(musicItem: MusicItem) {
        mEffectHolder.seekTo(0)
    }

    /**
     * Closing the clip dialog counts as done, keeping the current music's start time, or 0 when
     * there is no current music.
     */
    override fun onMusicActionClose(musicItem: MusicItem, pagerPos: Int) {
        val currentMusic = musicViewModel.getCurrentMusic()
        onMusicActionDone(musicItem, currentMusic?.musicStartTime ?: 0, pagerPos)
    }

    /**
     * Applies the clipped start time to the current music and enters doneState. It then restarts
     * the preview from startTime at the music-bar volume. The video rewinds with its background
     * music muted and its video volume kept.
     */
    override fun onMusicActionDone(musicItem: MusicItem, startTime: Int, position: Int) {
        MLog.info(TAG, "onMusicActionDone = " + musicItem.name + " musicStartTime = " + startTime)
        dismissMusicClipDialog()
        val currentMusic = musicViewModel.getCurrentMusic()
        currentMusic?.musicStartTime = startTime
        currentMusicInfo = musicViewModel.getCurrentMusic()
        playState = MusicState.doneState
        musicPrepared = false
        // This always plays the local path of the item from the dialog, unlike onItemSelected,
        // which may fall back to the URL.
        MSAudioPlayer.play(musicItem.musicPath, musicItem)
        MSAudioPlayer.seekTo(startTime)
        MSAudioPlayer.setVolume(musicSeekBar.progress / progressScale, musicSeekBar.progress / progressScale)
        mEffectHolder.seekTo(0)
        mEffectHolder.setVolume(videoSeekBar.progress / progressScale, 0f)
    }

    /**
     * This bus event is handled only while resumed. Marking music prepared lets onProgress start
     * rewinding it on each video loop.
     */
    @MessageBinding
    fun onMusicPrepareState(busEventArgs: MSPlayerPreparedEvent) {
        if (isResumed) {
            MLog.info(TAG, "onMusicPrepareState music cache finish")
            musicPrepared = true

            // The video restarts at 0 so that it lines up with the music that has just become
            // ready.
            mEffectHolder.seekTo(0)
            mEffectHolder.setVolume(videoSeekBar.progress / progressScale, 0f)
        }
    }

    /**
     * The editor pauses only while the panel is visible. The preview stops in every case, and
     * onResume restarts it for preview states.
     */
    override fun onPause() {
        super.onPause()
        if (!isHidden) {
            mEffectHolder.pause()
        }
        MSAudioPlayer.stop()
    }

    /**
     * Editor progress callback. In changedState or doneState, with music prepared, a video time of
     * exactly 0 marks a loop and the preview is reseeked. For example, a start time of 12000 sends
     * the music back to 12000 each loop.
     */
    override fun onProgress(curTime: Long, duration: Long) {
        if (playState == MusicState.changedState || playState == MusicState.doneState) {
            if (musicPrepared == true && curTime == 0L) {
                // While the clip dialog is showing, the music is left alone.
                if (musicClipDialog != null && musicClipDialog!!.dialog != null && musicClipDialog!!.dialog!!.isShowing) {
                    MLog.info(TAG, "musicClipCompoent is showing ")
                    return
                }
                val startTime = if (currentMusicInfo != null) currentMusicInfo!!.musicStartTime else 0
                MLog.info(TAG, "onProgress curTime = " + curTime + ", startTime = " + startTime + ", duration = " + duration)
                MSAudioPlayer.seekTo(startTime)
            }
        }
    }

    /**
     * Editor playback resumes only while the panel is visible. A preview stopped by onPause is
     * restarted for changedState and doneState, from the local file if it exists and from the URL
     * otherwise.
     */
    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            mEffectHolder.resume()
        }
        if (playState == MusicState.changedState || playState == MusicState.doneState) {
            currentMusicInfo = musicViewModel.getCurrentMusic()
            MLog.info(TAG, "onResume")
            // 本地文件存在时播放本地文件，否则播放网络地址
            if (FileUtil.isFileExist(currentMusicInfo?.musicPath)) {
                MSAudioPlayer.play(currentMusicInfo?.musicPath, currentMusicInfo?.toMusicItem())
            } else {
                MSAudioPlayer.play(currentMusicInfo?.musicUrl, currentMusicInfo?.toMusicItem())
            }
            // Volume is reapplied from the music bar because a fresh play does not carry the
            // previous level.
            MSAudioPlayer.setVolume(musicSeekBar.progress / progressScale, musicSeekBar.progress / progressScale)
        }
    }

    /**
     * The empty listener installed here is what the video bar listener checks before changing
     * volume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setVolumeListener(object : VolumeListener {
        })
    }

    /**
     * The view model is fetched here because onCreateView and every init method use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        musicViewModel = ViewModelProviders.of(requireActivity()).get(MusicEditViewModel::class.java)
    }

    /**
     * Setup order matters. editPrivate and the panel controller come from the base class first,
     * then views are bound, then lists and bars are built. The saved selection is restored last,
     * once the view model and editPrivate are ready.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.fragment_music_edit, container, false)
        mView.setOnClickListener(View.OnClickListener { })
        mIEditDraftController = editDraftController
        mEffectHolder = editPanelController
        editPrivate = mIEditDraftController.editPrivate
        // 监听播放进度
        mEffectHolder.registerPlayerListener(this)

        bindViews(mView)
        initMusicList()
        initTabList()
        initSeekBars()
        restoreSelectedMusic()

        return mView
    }

    /**
     * The preview also stops here, covering the case where the fragment goes away without a
     * visible pause.
     */
    override fun onDestroy() {
        super.onDestroy()
        MLog.info(TAG, "onDestroy :")
        MSAudioPlayer.stop()
    }

    /**
     * The player listener is removed here so that no callbacks reach views that are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mEffectHolder.removePlayerListener(this)
        // clear() disposes the current subscriptions and keeps the container usable for a
        // recreated view.
        disposables.clear()
        (musicRecyclerView.getAdapter() as MusicAdapter).onDestroy()
    }

    /**
     * The player listener is attached only while the panel is shown, so onProgress reseeks music
     * only then.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        MLog.info(TAG, "onHiddenChanged : $hidden")
        if (hidden) {
            mEffectHolder.removePlayerListener(this)
        } else {
            mEffectHolder.registerPlayerListener(this)
        }
    }

    /**
     * 显示音乐裁剪弹窗
     */
    fun showMusicClipDialog(clipInfo: MusicItem, musicStartTime: Int) {
        // An already showing clip dialog blocks a second one.
        if (musicClipDialog != null && musicClipDialog!!.dialog != null && musicClipDialog!!.dialog!!.isShowing) {
            MLog.info(TAG, "onMusicClipResponse short 500")
            return
        }
        // Only a track with a non-empty local path can be clipped. Duration is passed divided by
        // 1000, and this fragment receives the done and close callbacks.
        if (clipInfo.musicPath != null && clipInfo.musicPath!!.length > 0) {
            val service = Axis.getService(IMusicStoreService::class.java)
            val musicClipComponent = service?.getMusicClipComponent(clipInfo, editPanelController.duration / 1000, this, false, musicStartTime, null)
            musicClipDialog = musicClipComponent
            // If the service returns a dialog already on screen, it is kept and not shown again.
            if (musicClipComponent != null && musicClipComponent.dialog != null && musicClipComponent.dialog!!.isShowing) {
                return
            }
            musicClipDialog!!.show(requireFragmentManager(), "MusicClipCompoent")
            System.currentTimeMillis()
        }
    }

    /**
     * A null item is ignored. editPrivate is re-read from the draft controller, so the write
     * targets the draft the controller currently holds. Music fields and start time are set, then
     * applied with applyEditPrivate(true).
     */
    fun saveMusicToEditPrivate(musicInfo: MusicItem?, startTime: Int) {
        if (musicInfo == null) {
            return
        }
        if (editDraftController?.editPrivate != null) {
            editPrivate = editDraftController!!.editPrivate
            editPrivate.musicId = musicInfo.id
            editPrivate.mLocalMusic = musicInfo.isLocalMusic
            editPrivate.musicName = musicInfo.name
            editPrivate.artistName = musicInfo.singer
            editPrivate.musicPath = musicInfo.musicPath
            editPrivate.beatConfigPath = musicInfo.beatConfigPath
            editPrivate.mMusicStartTime = startTime
            editDraftController!!.applyEditPrivate(true)

            val musicId = musicInfo.id
            // Ids of 0 or less leave the statistic music id untouched.
            if (musicId > 0) {
                RecordStatistics.recordStats.musicId = musicId.toString() + ""
            }
        }
    }

    /**
     * 更新控制栏
     */
    fun updateSeekBars() {
        // The video bar is usable only when the clip has mic audio. The music bar is enabled and
        // both bars are set from the stored rates, except in currentState, where the music bar is
        // disabled and both positions are left as they are.
        videoSeekBar.isEnabled = mEffectHolder.haveMicAudio()
        videoSeekBar.thumb = if (videoSeekBar.isEnabled)
            resources.getDrawable(R.drawable.icon_beauty_seekbar)
        else
            resources.getDrawable(R.drawable.icon_beauty_seekbar_unable)
        musicSeekBar.isEnabled = true
        musicSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbar)
        if (playState != MusicState.currentState) {
            videoSeekBar.progress = (editPrivate.mVideoRate * progressScale).toInt()
            musicSeekBar.progress = (editPrivate.mMusicRate * progressScale).toInt()
        } else {
            musicSeekBar.isEnabled = false
            musicSeekBar.thumb = resources.getDrawable(R.drawable.icon_beauty_seekbar_unable)
        }
    }

    /**
     * 音乐选中带来的音量变化
     */
    fun refreshVolumeControls() {
        // This simply delegates to updateSeekBars.
        updateSeekBars()
    }

    /**
     * 设置默认的音量大小
     */
    fun applyDefaultVolumes() {
        // Picks default rates from whether music or background music exists and whether magic
        // audio entries are present. No music with PCM gives 1.0/0.0, without PCM 0.5/0.5. With
        // music and PCM it gives 0.5/0.25, without PCM 1.0/0.0. Later rules override these.
        val listBean = MagicAudio.convertJsonToMagicAudioList(editPrivate.mMagicAudioPathList)
        val hasPCMAudio = !listBean.isEmpty()
        //配乐和背景音乐都为空时
        if (TextUtils.isEmpty(editPrivate.musicPath) && TextUtils.isEmpty(editPrivate.mBackMusicPath)) {
            if (hasPCMAudio) {
                editPrivate.mMusicRate = 1.0f
                editPrivate.mVideoRate = 0.0f
            } else {
                editPrivate.mMusicRate = 0.5f
                editPrivate.mVideoRate = 0.5f
            }
        } else {
            if (hasPCMAudio) {
                editPrivate.mMusicRate = 0.5f
                editPrivate.mVideoRate = 0.25f
            } else {
                editPrivate.mMusicRate = 1.0f
                editPrivate.mVideoRate = 0.0f
            }
        }

        // A game expression with music forces music 1.0 and video 0.0.
        if (editPrivate.mHasGameExpression) {
            if (!TextUtils.isEmpty(editPrivate.musicPath)) {
                editPrivate.mMusicRate = 1.0f
                editPrivate.mVideoRate = 0.0f
            }
        }

        //当前音频默认各一半音量
        if (editPrivate.source == 1) {
            editPrivate.mMusicRate = 0.5f
            editPrivate.mVideoRate = 0.5f
        }
    }

    /**
     * tab 重置到第0个
     */
    fun scrollTabToFirst() {
        // With no tabs, nothing is selected or scrolled.
        if (tabRecyclerView.getAdapter()?.itemCount ?: 0 > 0) {
            (tabRecyclerView.getAdapter() as MusicTabAdapter).selectTab(0)
            musicRecyclerView.scrollToPosition(0)
        }
    }

    /**
     * 播放音乐
     */
    fun startPlayback() {
        // 本地没有音乐文件时只设置音乐，不开始播放
        if (!FileUtil.isFileExist(editPrivate.musicPath)) {
            // With no local file, the mixer receives the music with a music rate of 0 instead of
            // mMusicRate, and editor playback is not restarted.
            val audioMixer = CameraModel.instance().getAudioMixer()
            audioMixer.setMusic(editPrivate.musicPath, editPrivate.mVideoRate, 0f, editPrivate.mMusicStartTime)
        } else {
            startEditPlayback()
        }
    }

    /**
     * 设置音乐和节拍回调，并开始播放
     */
    fun startEditPlayback() {
        // The mixer gets the draft's music, both rates and the start time. Any previous rhythm
        // callback is cleared so no stale beats apply. The beat config is then loaded, and once it
        // arrives a rhythm callback is attached. Finally the mixer is set as the video filter and
        // playback starts.
        val audioMixer = CameraModel.instance().getAudioMixer()
        audioMixer.setMusic(editPrivate.musicPath, editPrivate.mVideoRate, editPrivate.mMusicRate, editPrivate.mMusicStartTime)
        editPanelController!!.setRhythmCallback(null)

        disposables.add(MusicDataRepository.getInstance().loadMusicBeatConfig(editPrivate.musicId, editPrivate.beatConfigPath)
                .subscribe(Consumer<MusicBeatConfig> { config ->
                    editPanelController!!.setRhythmCallback(object : RhythmCallback {
                        // onSample forwards to onSampleTimed using the editor's current playback
                        // time.
                        override fun onSample(mediaSampleExtraInfo: MediaSampleExtraInfo) {
                            onSampleTimed(mediaSampleExtraInfo, editPanelController!!.playbackTime)
                        }

                        override fun onSampleTimed(mediaSampleExtraInfo: MediaSampleExtraInfo, audioTime: Long) {
                            // Beat lookups are offset by the clip start. For example, start 12000
                            // and audioTime 500 look up 12500. Times of 0 or less, or a null
                            // config, leave the sample unchanged.
                            if (config != null && audioTime > 0) {
                                val beat = config.findRhythmInfoBeat(editPrivate.mMusicStartTime + audioTime)
                                if (beat != null) {
                                    MLog.debug(TAG, "[audioTime:%d][quality:%f]", audioTime, beat.quality)
                                    mediaSampleExtraInfo.setRhythmQuality(beat.quality)
                                }
                                val pcm = config.findRhythmInfoPcm(editPrivate.mMusicStartTime + audioTime)
                                if (pcm != null) {
                                    MLog.debug(TAG, "[audioTime:%d][strength_ratio:%f][smooth_strength_ratio:%f]"
                                            , audioTime, pcm.strengthRatio, pcm.smoothStrengthRatio)
                                    mediaSampleExtraInfo.setRhythmStrengthRatio(pcm.strengthRatio)
                                    mediaSampleExtraInfo.setRhythmSmoothRatio(pcm.smoothStrengthRatio)
                                }
                            }
                        }
                    })
                }, Consumer { throwable -> MLog.warn(TAG, throwable.toString()) })
        )

        editPanelController!!.setVideoFilter(audioMixer)
        editPanelController!!.start()
    }

    /**
     * A null argument throws through the non-null assertion.
     */
    fun setVolumeListener(l: VolumeListener?) {
        volumeListener = l!!
    }

    /**
     * The spinner and loading text are shown together. showNoMusicText reuses the same layout with
     * the spinner hidden.
     */
    fun showMusicLoading() {
        musicLoadingLayout.visibility = View.VISIBLE
        musicLoadingView.visibility = View.VISIBLE
        musicLoadingText.visibility = View.VISIBLE
        musicLoadingText.setText(R.string.loading)
    }

    fun showNoMusicText() {
        musicLoadingLayout.visibility = View.VISIBLE
        musicLoadingView.visibility = View.GONE
        musicLoadingText.visibility = View.VISIBLE
        musicLoadingText.setText(R.string.no_music)
    }

    /**
     * Only onProgress is used from PlayerListener. This callback and the remaining ones do
     * nothing.
     */
    override fun onPlayStarted() {

    }

    override fun onPlayStopped() {

    }

    override fun onComplete2() {

    }

    override fun onPrepared() {

    }
}
