/*
 * Callback contract reporting a finished or closed action on a listed music item.
 */
package com.bi.musicstore.music.ui

import com.bi.musicstore.music.MusicItem

interface OnMusicActionListener {
    fun onMusicActionDone(musicItem: MusicItem, position: Int, result: Int)
    fun onMusicActionClose(musicItem: MusicItem, position: Int)
}
