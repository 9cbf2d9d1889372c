/*
 * Declares one callback that receives the MusicItem whose clip was clicked.
 */
package com.bi.musicstore.music.ui.adapter

import com.bi.musicstore.music.MusicItem

interface OnMusicClipListener {
    fun onClipClick(item: MusicItem)
}
