/*
 * Singleton completion callback that only writes a debug log line, under the fragment's tag, when
 * playback finishes.
 */
package com.ai.material.videoeditor3.ui.playerview

import app.log.Logger
import com.yy.skymedia.SkyEditPlayerView

object CompletionLogListener : SkyEditPlayerView.OnCompletionListener {
    override fun onCompletion(sender: SkyEditPlayerView?) {
        Logger.debug(VideoPlayerFragment.TAG, "onCompletionListener() called")
    }
}
