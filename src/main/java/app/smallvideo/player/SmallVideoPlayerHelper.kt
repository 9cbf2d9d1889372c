/*
 * Offers callers a public facade over the internal SmallVideoPlayer. initVideoPlayer creates it
 * and attaches a player, after which the play, pause, resume, stop and replay calls are forwarded
 * to it. Before initVideoPlayer these calls do nothing, because smallVideoPlayer is null. The
 * isDetached flag makes repeated detach calls stop and release the player only once. addPlayerView
 * moves the player's TextureView into a given container, and switchAndPlay stops the current video
 * before starting another item with a new listener.
 */
package app.smallvideo.player

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoItem

class SmallVideoPlayerHelper(){
    private var smallVideoPlayer: SmallVideoPlayer? = null
    /**
     * Starts true. attachVideoPlayer sets it to false even when smallVideoPlayer is null.
     */
    private var isDetached = true
    /**
     * parent must be a ViewGroup; a null or non-ViewGroup parent makes the cast throw.
     */
    fun addPlayerView(parent: View?) {
        val lps = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        val playerView: View = getTextureView() ?: run {
            Log.e(
                TAG,
                "addPlayerView error: playerView is null"
            )
            return
        }
        // A view can have only one parent, and addView throws if it already has one, so the view
        // is first removed from its old container.
        if(getTextureView()?.parent != null) {
            val prev: ViewGroup = playerView.parent as ViewGroup
            prev.removeView(playerView)
        }
        (parent as ViewGroup).addView(playerView,lps)
    }
    fun attachVideoPlayer() {
        Log.i(TAG, "attachVideoPlayer isDetach=$isDetached")
        smallVideoPlayer?.attachPlayer()
        isDetached = false
    }

    fun clearRender(){
        Log.i(TAG, "clearRender")
        smallVideoPlayer?.clearRender()
    }
    fun detachVideoPlayer() {
        // Clears the listener, stops playback, then removes the view and drops the player. A
        // detach needs an attachVideoPlayer call before it acts again.
        if(!isDetached) {
            isDetached = true
            smallVideoPlayer?.listener = null
            smallVideoPlayer?.stopPlayer()
            smallVideoPlayer?.detachPlayer()
        }
    }
    fun getTextureView(): TextureView? {
        return smallVideoPlayer?.textureView
    }
    fun getCurrentVideoId(): Long {
        // 0 when there is no player or no current video.
        return smallVideoPlayer?.currentVideo?.id?:0L
    }
    fun initVideoPlayer(context: Context, listener: SmallVideoListener?) {
        Log.i(TAG, "initVideoPlayer")
        smallVideoPlayer = SmallVideoPlayer(context)
        smallVideoPlayer!!.listener = listener
        attachVideoPlayer()
    }
    fun isDetached(): Boolean {
        return this.isDetached
    }
    fun isPlaying(): Boolean {
        return smallVideoPlayer?.isPlaying?:false
    }
    fun pausePlayer(){
        Log.i(TAG, "pausePlayer")
        // SmallVideoPlayer.isPlaying also requires a current video, so a playing player with no
        // current video is not paused.
        if(smallVideoPlayer?.isPlaying == true) {
            smallVideoPlayer?.pausePlayer()
        }
    }
    fun play(bean: VideoBean?) {
        Log.i(TAG, "play")
        // isEmpty treats null as empty, so a null bean and an empty URL are both ignored.
        if(TextUtils.isEmpty(bean?.videoUrl)) {
            return
        }
        smallVideoPlayer?.play(bean)
    }
    fun replay() {
        Log.i(TAG, "replay")
        smallVideoPlayer?.replay()
    }
    fun resumePlayer() {
        Log.i(TAG, "resumePlayer")
        smallVideoPlayer?.resumePlayer()
    }
    fun stopPlayer() {
        Log.i(TAG, "stopPlayer")
        smallVideoPlayer?.stopPlayer()
    }
    fun switchAndPlay(item: VideoItem?,playerView: TextureView?,listener: SmallVideoListener?) {
        Log.i(TAG, "switchAndPlay")
        // The stop sets playStopped, so an item with the same URL as before is reloaded with
        // playUrl rather than continued.
        clearRender()
        stopPlayer()
        // A missing id becomes 0, and a null item gives a null URL, so play returns early.
        val bean = VideoBean(item?.id?:0,item?.coverUrl,item?.videoUrl)
        smallVideoPlayer?.listener = listener
        play(bean)
    }

    companion object {
        private const val TAG = "SmallVideoPlayerHelper"
    }
}
