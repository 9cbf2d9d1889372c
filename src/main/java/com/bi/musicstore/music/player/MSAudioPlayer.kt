/*
 * Wraps a single shared MSPlayerImpl as an app-wide object and turns its state-change, prepared,
 * seek-completed and error callbacks into the matching event classes posted through Sly. play
 * records the path and MusicItem before starting playback, so every event posted later carries
 * them, and destroy clears them.
 */
package com.bi.musicstore.music.player

import android.net.Uri
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

object MSAudioPlayer {

    private val player = MSPlayerImpl(RuntimeInfo.getAppContext())
        .apply {
            setOnPlayStateChangedListener { playerState ->
                Sly.postMessage(MSPlayerStateChangedEvent(playerState, musicPath, musicItem))
            }
            setOnPreparedListener {
                Sly.postMessage(MSPlayerPreparedEvent(musicPath, musicItem))
            }
            setOnSeekCompletedListener {
                Sly.postMessage(MSPlayerSeekCompletedEvent(musicPath, musicItem))
            }
            // MSPlayerImpl ignores this return value and always returns false to MediaPlayer
            // itself.
            setOnErrorListener { _, code, _ ->
                Sly.postMessage(MSPlayerErrorEvent(code, musicPath, musicItem))
                false
            }
        }

    val playState: Int
        get() = player.playState

    var musicPath: String? = null
        private set

    var musicItem: MusicItem? = null
        private set

    fun destroy() {
        player.destroy()
        musicItem = null
        musicPath = null
    }

    fun getDuration(): Int {
        // Gives -1 before the first play and after destroy, when no MediaPlayer exists.
        return player.getDuration() ?: -1
    }

    fun play(musicPath: String?, musicItem: MusicItem?) {
        try {
            this.musicPath = musicPath
            this.musicItem = musicItem
            musicItem?.apply {
                playState = MusicStoreAPI.PlayState.PLAY
            }
            // Errors from parsing, loading or synchronous preparation are caught below and posted
            // as an error event instead of propagating.
            player.play(Uri.parse(musicPath))
        } catch (e: Exception) {
            e.printStackTrace()
            Sly.postMessage(MSPlayerErrorEvent(-93, this.musicPath, this.musicItem))
        }
    }

    fun seekTo(position: Int) {
        player.seekTo(position)
    }

    fun setVolume(leftVolume: Float, rightVolume: Float) {
        player.setVolume(leftVolume, rightVolume)
    }

    fun stop() {
        musicItem?.apply {
            playState = MusicStoreAPI.PlayState.STOP
        }
        player.stop()
    }

    fun stopMusicByPath(path: String?) {
        // A null on either side never matches, so nothing stops.
        if (musicPath?.equals(path) == true) {
            stop()
        }
    }

    /**
     * Reads another file's length without touching current playback.
     */
    fun getDuration(musicPath: String): Int {
        return player.getDuration(musicPath)
    }
}
