/*
 * Shows local music items in upload rows and exposes each row's upload button through
 * BaseQuickAdapter's child-click mechanism. Play state is handled as in LocalMusicAdapter:
 * `togglePlayState` drives MSAudioPlayer, and player events received through Sly between `init`
 * and `onDestroy` reset the other items to NORMAL and redraw only the affected rows. Callers must
 * call `onDestroy` to stop receiving events.
 */
package com.bi.musicstore.music.ui.adapter

import com.bi.musicstore.R
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.util.permission.ToastUtil
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

class LocalMusicUploadAdapter : BaseQuickAdapter<MusicItem, BaseViewHolder>(R.layout.music_store_item_upload) {

    init {
        Sly.subscribe(this)
    }


    /**
     * Sets every non-NORMAL item other than the event's id to NORMAL, then refreshes those rows
     * plus the event item's row, matching by id.
     */
    private fun changePlayState(musicItem: MusicItem?){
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
        musicItem?.let {
            changeMusicList.add(it)
        }
        notifyPlayStateChanged(changeMusicList)
    }


    override fun convert(helper: BaseViewHolder, item: MusicItem) {
        helper.setText(R.id.music_name, item.name)
        helper.setText(R.id.music_time, MusicStoreUtils.formatTimeText(item.musicDuration))
        helper.setVisible(R.id.providedTv, false)
        // Taps on the upload button are delivered to the adapter's item-child click listener
        // rather than being handled here.
        helper.addOnClickListener(R.id.uploadBt)

        // `getView` is typed as nullable here, so a row without the cover view is skipped.
        helper.getView<MusicCoverLayout?>(R.id.music_cover_container)
                ?.changeState(item.imgUrl, item.prepareState, item.playState)

    }

    /**
     * Notify the selected replacement view
     *
     * @param changeMusicList
     */
    private fun notifyPlayStateChanged(changeMusicList: List<MusicItem>) {
        val start = headerLayoutCount
        for (positionIndex in start until itemCount) {
            // The position is shifted by `headerLayoutCount` to get the data index, and positions
            // with no item are skipped.
            val item: MusicItem? = data!!.getOrNull(positionIndex - headerLayoutCount)
            item?.apply {
                changeMusicList.forEach {
                    if (it.id == this.id) {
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
     * Only unregisters from Sly, since this adapter holds no cropper or dialog.
     */
    fun onDestroy() {
        Sly.unSubscribe(this)
    }


    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        changePlayState(event.musicItem)
        event.musicItem?.apply {
            // The toast depends only on whether the item equals one in `data`; no activity state
            // is checked here.
            if (data.contains(this)) {
                ToastUtil.show(R.string.music_store_play_failed)
            }
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        changePlayState(event.musicItem)
    }

    /**
     * Public, so the screen's row-click handling can call it. It changes only the item's state and
     * the player, and row redraws come from player events.
     */
    fun togglePlayState(musicItem: MusicItem) {
        if (musicItem.playState == PlayState.PLAY) {
            musicItem.playState = PlayState.STOP
            MSAudioPlayer.stop()
        } else {
            musicItem.playState = PlayState.PLAY
            MSAudioPlayer.play(musicItem.musicPath, musicItem)
        }
    }
}
