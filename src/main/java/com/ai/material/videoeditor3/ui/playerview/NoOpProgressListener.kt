/*
 * Singleton progress callback that ignores every position and duration update it receives.
 */
package com.ai.material.videoeditor3.ui.playerview

import com.yy.skymedia.SkyEditPlayerView

object NoOpProgressListener : SkyEditPlayerView.OnProgressListener {
    override fun onProgress(position: Double, duration: Double) {}
}
