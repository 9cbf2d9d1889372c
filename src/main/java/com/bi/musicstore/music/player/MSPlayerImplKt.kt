/*
 * Play-state values held by MSPlayerImpl.playState and passed to listeners.
 */
package com.bi.musicstore.music.player

const val PLAY_STATE_NORMAL = 0

const val PLAY_STATE_PLAYING = 1

const val PLAY_STATE_STOP = 2
