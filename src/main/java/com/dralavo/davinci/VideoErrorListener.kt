/*
 * Logs media playback errors with their what and extra codes.
 */
package com.dralavo.davinci

import android.media.MediaPlayer
import app.editor.util.DavinciLog

object VideoErrorListener: MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // handle video playing onError
        DavinciLog.logError(
            "DavinciGuideActivity",
            "Video View onError: what=$what,extra=$extra"
        )
        // Returning false lets MediaPlayer go on to call its completion listener.
        return false
    }
}
