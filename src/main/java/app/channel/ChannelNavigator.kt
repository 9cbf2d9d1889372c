/*
 * Opens the channel's video list and player screens. Each entry point first writes the given
 * option to the shared ChannelManager.option, then starts the target activity with the given
 * context.
 */
package app.channel

import android.content.Context
import f.s.channel.ChannelManager
import com.obdelia.luluchatchannel.playvideo.PlayVideoActivity
import com.obdelia.luluchatchannel.service.ChannelOption
import com.obdelia.luluchatchannel.videolist.VideoListActivity

object ChannelNavigator {

    /**
     * 去封面页
     */
    fun openVideoList(activity: Context, title: String, parentId: Long, option: ChannelOption) {
        // Overwrites any option stored by an earlier call, whether it came from the list path or
        // the player path.
        ChannelManager.option = option
        VideoListActivity.start(activity, title, parentId)
    }

    /**
     * 去播放页
     */
    fun openPlayer(activity: Context, videoId: Long, option: ChannelOption) {
        ChannelManager.option = option
        PlayVideoActivity.startById(activity, videoId)
    }
}
