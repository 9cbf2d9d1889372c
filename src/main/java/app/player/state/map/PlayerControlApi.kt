package app.player.state.map

import android.view.View

/**
 * Playback controls a player exposes to its host: play button, touch-to-pause and watermark button.
 */
interface PlayerControlApi {
    fun setEnablePlayButton(enable: Boolean)
    fun setEnableTouchToPause(enable: Boolean)
    fun setWatermarkBtnVisible(visible: Boolean, listener: View.OnClickListener?)
}
