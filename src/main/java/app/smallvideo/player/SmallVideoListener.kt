/*
 * Receives SmallVideoPlayer callbacks for video starts and progress values.
 */
package app.smallvideo.player

import com.obdelia.luluchatchannel.module.bean.VideoBean

interface SmallVideoListener {
    fun onPlayVideo(video:VideoBean?)
    fun onPlayProgress(progressing: Long)
}
