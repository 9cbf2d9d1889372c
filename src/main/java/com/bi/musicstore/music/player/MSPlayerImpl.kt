/*
 * Drives one lazily created, looping MediaPlayer and tracks a coarse play state that is reported
 * to a single listener on each setState call. play creates the player when none exists, resets it,
 * loads the URI and prepares it synchronously, or asynchronously for http/https. Playback is
 * started from the prepared callback. Volume is cached so a newly created player gets the last
 * values. destroy releases the player, and the next play builds a new one.
 */
package com.bi.musicstore.music.player

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.OnErrorListener
import android.media.MediaPlayer.OnPreparedListener
import android.media.MediaPlayer.OnSeekCompleteListener
import android.net.Uri
import tv.athena.klog.api.KLog
import java.io.IOException
import java.util.Locale

class MSPlayerImpl(val context: Context) {

    companion object {
        private const val TAG = "MSPlayerImpl"
    }

    private var isNetMusic = false

    private var mediaPlayer: MediaPlayer? = null

    var playState = PLAY_STATE_NORMAL
        private set

    private var leftVolume = 1.0f
    private var rightVolume = 1.0f

    private var onPlayStateChangedListener: ((Int) -> Unit)? = null

    private var onPreparedListener: OnPreparedListener? = null

    private var onSeekCompleteListener: OnSeekCompleteListener? = null

    private var onErrorListener: OnErrorListener? = null

    private fun initPlayer() {
        // Set directly, so the state listener is not told.
        playState = PLAY_STATE_NORMAL
        val newPlayer = MediaPlayer()
        mediaPlayer = newPlayer
        newPlayer.setVolume(leftVolume, rightVolume)
        // Tracks repeat until stopped.
        newPlayer.isLooping = true
        newPlayer.setOnPreparedListener {
            // For asynchronous network preparation, this runs after play has returned.
            newPlayer.start()
            onPreparedListener?.onPrepared(it)
        }

        newPlayer.setOnSeekCompleteListener {
            onSeekCompleteListener?.onSeekComplete(it)
        }

        newPlayer.setOnErrorListener { mp, what, extra ->
            KLog.e(TAG, "init() called with: mp = $mp, what = $what, extra = $extra")
            onErrorListener?.onError(mp, what, extra)
            // False makes MediaPlayer go on to call its completion listener, and the outer
            // listener's result is ignored.
            false
        }
    }

    private fun isNetwork(uri: Uri): Boolean {
        return when (uri.scheme?.lowercase(Locale.US)) {
            "http", "https" -> true
            else -> false
        }
    }

    private fun setState(playState: Int) {
        this.playState = playState
        onPlayStateChangedListener?.invoke(playState)
    }

    fun destroy() {
        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
        // Reported even when no player existed.
        setState(PLAY_STATE_NORMAL)
    }

    fun getDuration(): Int? {
        return mediaPlayer?.duration
    }

    @Throws(IOException::class)
    fun play(uri: Uri) {
        isNetMusic = isNetwork(uri)
        if (mediaPlayer == null) {
            initPlayer()
        }
        mediaPlayer?.let { player ->
            runCatching {
                // reset returns the player to the idle state so setDataSource is allowed. Failures
                // in stop or reset are only logged.
                if (playState == PLAY_STATE_PLAYING) {
                    player.stop()
                }
                player.reset()
            }.onFailure {
                it.printStackTrace()
            }

            // If this or prepare throws, the exception reaches the caller and the state is left
            // unchanged.
            player.setDataSource(context, uri)
            if (isNetMusic) {
                player.prepareAsync()
            } else {
                player.prepare()
            }
        }
        // Marked playing once preparation is issued, before a network source actually starts.
        setState(PLAY_STATE_PLAYING)
    }

    fun seekTo(position: Int) {
        mediaPlayer?.seekTo(position)
    }

    fun setOnErrorListener(listener: OnErrorListener) {
        onErrorListener = listener
    }

    fun setOnPlayStateChangedListener(listener: (Int) -> Unit) {
        onPlayStateChangedListener = listener
    }

    fun setOnPreparedListener(listener: OnPreparedListener) {
        onPreparedListener = listener
    }

    fun setOnSeekCompletedListener(listener: OnSeekCompleteListener) {
        onSeekCompleteListener = listener
    }

    fun setVolume(leftVolume: Float, rightVolume: Float) {
        this.leftVolume = leftVolume
        this.rightVolume = rightVolume
        // Cached values survive destroy and are applied by initPlayer.
        mediaPlayer?.setVolume(leftVolume, rightVolume)
    }

    fun stop() {
        // Does nothing unless playing, so a repeated stop posts no state change.
        if (playState == PLAY_STATE_PLAYING) {
            mediaPlayer?.stop()
            setState(PLAY_STATE_STOP)
        }
    }

    @Suppress("LocalVariableName")
    fun getDuration(musicPath: String): Int {
        // A separate player that is released on success and failure; an unreadable path yields -1.
        val _mediaPlayer = MediaPlayer()
        val _duration = runCatching {
            _mediaPlayer.setDataSource(musicPath)
            _mediaPlayer.prepare()
            _mediaPlayer.duration
        }.onFailure {
            it.printStackTrace()
        }.getOrDefault(-1)
        _mediaPlayer.release()
        return _duration
    }
}
