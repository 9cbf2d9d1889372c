/*
 * Starts each prepared MediaPlayer and sets it to loop endlessly.
 */
package com.dralavo.davinci

import android.media.MediaPlayer

object LoopPreparedListener: MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
        mp.isLooping = true
    }
}
