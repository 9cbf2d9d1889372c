/*
 * Wraps one player created by SmallVideoPlayerManager and decides, for each request, whether to
 * load a URL, continue the loaded one, or stop and switch to another. attachPlayer must run first;
 * before that and after detachPlayer, the control calls return early because player is null.
 * videoUrl holds the URL last chosen for the player, and playStopped records whether stopPlayer
 * ran since the last load; innerPlay compares both with the request to pick its branch. New loads
 * go through PlayerAbnormalOperation, which can hold playback back while in the background. The
 * listener hears onPlayVideo whenever a URL is loaded.
 */
package app.smallvideo.player

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.player.CatonDetectorFactory
import com.yy.transvod.yyplayer.OnMessageListenerWrapper
import com.yy.transvod.yyplayer.UrlOption
import com.yy.transvod.yyplayer.YYPlayerProtocol
import f.s.channel.ChannelManager
import java.io.File

/**
 * Registers itself on the player in attachPlayer to receive player messages through
 * OnMessageListenerWrapper.
 */
internal class SmallVideoPlayer(mContext: Context) : OnMessageListenerWrapper {
    /**
     * 视频播放器
     */
    private var player: YYPlayerProtocol? = null
    /**
     * 处理在后台启动播放的情况
     */
    private var abnormalOperation: PlayerAbnormalOperation? = null
    
    /**
     * Set only inside innerPlay and not cleared by stopPlayer or detachPlayer, so a later request
     * for the same URL takes the same-video branch.
     */
    var videoUrl: String? = null
        private set
    /**
     * 当前播放的视频
     */
    var currentVideo: VideoBean? = null
    /**
     * 视频停止播放了吗?
     */
    private var playStopped: Boolean = false

    /**
     * 是否在正常播放
     */
    val isPlaying: Boolean
        get() = player?.isPlaying == true && currentVideo != null

    /**
     * 绑定TextureView画面层
     */
    var textureView: TextureView? = null
    private var context: Context
    
    var listener: SmallVideoListener? = null

    init {
        this.context = mContext
    }

    /**
     * 绑定播放器实例，渲染锚点
     */
    fun attachPlayer() {
        //绑定播放器实例
        player = SmallVideoPlayerManager.createPlayer(context)
        //添加Cpu卡顿检测
        CatonDetectorFactory.instance.getCatonDetector(player!!.playerUID)
        Log.i(TAG, "attachPlayer mPlayerid=" + player!!.playerUID)
        // From here on, player messages arrive at this object.
        player!!.setOnMessageWrapperListener(this)
        player!!.setDisplayMode(2)
        player!!.setCacheTime(500)
        //绑定渲染设置--TextureView
        textureView = player!!.playerView as TextureView
        // The log path is cacheDir plus "sdklog" with no separator added, so cacheDir must already
        // end with one.
        if (ChannelManager.option?.cacheDir != null) {
            player!!.initPlayerLog(ChannelManager.option?.cacheDir + "sdklog", "playercore.txt")
        }
        // The cast requires the Context given to the constructor to be an Activity; any other
        // Context throws ClassCastException here.
        abnormalOperation = PlayerAbnormalOperation(context as Activity, player)
    }


    
    /**
     * 清除渲染画面
     */
    fun clearRender() {
        if (player != null) {
            player!!.clearRender()
        }
    }

    /**
     * 解绑视频播放器
     */
    fun detachPlayer() {
        if (player != null) {
            Log.i(TAG, "detachPlayer mPlayerid=" + player!!.playerUID)
            // Takes the player view out of its parent so that a later attach can add a view to
            // another container.
            if (player?.playerView != null && player?.playerView is View) {
                if ((player?.playerView as View).parent != null) {
                    if ((player?.playerView as View).parent is ViewGroup) {
                        val parent = (player?.playerView as View).parent as ViewGroup
                        parent.removeView(player?.playerView as View)
                    }
                }
            }
            CatonDetectorFactory.instance.removeCatonDetector(player!!.playerUID)
        }
        // Cleared even when it was already null; every later call returns early until attachPlayer
        // runs again.
        player = null
    }

    /**
     * 临时停止播放
     */
    fun pausePlayer() {
        if (player == null) {
            Log.i(TAG, "pausePlayer mPlayer is null ")
            return
        }
        Log.i(TAG, "pausePlayer getPlayerUID()=" + player!!.playerUID)
        if (player!!.isPlaying) {
            Log.i(TAG, "pausePlayer")
            player!!.pausePlay()
        }
    }

    /**
     * 记录视频播放位置，当前为空实现
     *
     * @param position
     * 播放的位置，毫秒；
     */
    private fun recordPosition(position: Long) {

    }

    /**
     * 重新播放/播放其它视频
     */
    fun play(video: VideoBean?) {
        val startTime = System.currentTimeMillis()
        if (video != null) {
            // currentVideo becomes a new VideoBean built from the id, cover and URL, not the
            // caller's object.
            currentVideo = VideoBean(video.id, video.coverUrl, video.videoUrl)
            innerPlay(video, true)
        }
        Log.d(TAG, "play costTime=" + (System.currentTimeMillis() - startTime ))
    }

    /**
     * 重播
     */
    fun replay() {
        //停止当前视频
        stopPlayer()
        // stopPlayer has just set playStopped, so for an already loaded URL innerPlay reloads it
        // with playUrl instead of continuing through playLocalVideo.
        if(currentVideo != null) {
            innerPlay(currentVideo!!, false)
        }
    }

    /**
     * 播放已缓存的视频
     */
    private fun playLocalVideo() {
        if (player == null) {
            Log.i(TAG, "playLocalVideo mPlayer is null ")
            return
        }
        val playingUrl = player!!.playingUrl
        // Continues only when the playing URL is an existing local file or starts with "http".
        // Otherwise it reports 2 through onPlayProgress and returns without playing.
        if (!isLocalFileExists(playingUrl) && (playingUrl == null || !playingUrl.startsWith("http"))) {
            Log.i(TAG, "playLocalVideo file not exist")
            listener?.onPlayProgress(2)
            return
        }
        Log.i(TAG, "playLocalVideo play time:" + player!!.time)
        //播放
        player!!.play()
    }

    /**
     * 停止播放当前视频
     */
    fun stopPlayer() {
        if (player == null) {
            Log.i(TAG, "stopPlayer mPlayer is null ")
            return
        }

        // A repeated stop is only logged; stopPlay is still called again.
        if (playStopped) {
            Log.i(TAG, "has stopped getPlayerUID()=" + player!!.playerUID)
        }
        Log.i(TAG, "getPlayerUID()=" + player!!.playerUID)
        playStopped = true
        // Only a positive playback time is passed to recordPosition.
        val curTime = player!!.time
        if (curTime > 0) {
            recordPosition(curTime)
        }
        player!!.stopPlay()
    }

    /**
     * 本地恢复视频，继续视频播放
     */
    fun resumePlayer() {
        if (player == null) {
            Log.i(TAG, "resumePlayer mPlayer is null ")
            return
        }
        Log.i(TAG, "resumePlayer getPlayerUID()=" + player!!.playerUID)
        // Clears the background flag before innerPlay, so handleBeginPlay then lets a load go
        // ahead. The id is 0 when there is no current video.
        if (abnormalOperation != null) {
            abnormalOperation!!.handleOnResume(if (currentVideo != null) currentVideo!!.id else 0)
        }

        // Restarts only when the player is idle and a video is known.
        if (!player!!.isPlaying && currentVideo != null) {
            if (!TextUtils.isEmpty(videoUrl)) {
                Log.i(TAG, "resumePlayer:$currentVideo")
                innerPlay(currentVideo!!, false)
            } else {
                innerPlay(currentVideo!!, true)
            }
        }
    }

    /**
     * 内部播放控制，包括开始播放及暂停后继续播放
     */
    private fun innerPlay(video: VideoBean, isNewVideo: Boolean) {
        // Requests with no player or an empty URL are ignored, and no state changes.
        if (player == null || TextUtils.isEmpty(video.videoUrl)) {
            Log.i(TAG, "innerPlay mPlayer is null or url is null")
            return
        }

        // First load. videoUrl is taken from currentVideo, which equals the requested video on all
        // three callers' paths. If handleBeginPlay reports the background, videoUrl is still kept,
        // so the next request for it goes to the same-video branch.
        if (videoUrl == null) {
            Log.i(TAG, "innerPlay first play")
            //重置播放位置
            recordPosition(0)
            videoUrl = currentVideo?.videoUrl
            if (abnormalOperation != null && !abnormalOperation!!.handleBeginPlay(video.id)) {
                player!!.playUrl(videoUrl, UrlOption())
                playStopped = false
                listener?.onPlayVideo(currentVideo)
            }
        } else if (videoUrl == video.videoUrl) {
            //视频已经加过资源，重新播放或继续播放
            Log.i(TAG, "innerPlay play the same video mPlayStopped:$playStopped")
            // After a stop the URL is loaded again; otherwise playLocalVideo continues the loaded
            // source.
            if (playStopped) {
                //已停止播放
                player!!.playUrl(videoUrl, UrlOption())
                playStopped = false
                listener?.onPlayVideo(currentVideo)
            } else {
                //未停止，直接继续播放
                playLocalVideo()
            }
        } else {
            // Different URL: stopPlayer sets playStopped first. If the load is then held back by
            // the background flag, videoUrl keeps the old URL and playStopped stays true.
            Log.i(TAG, "innerPlay stop current video and play new video")
            recordPosition(0)
            //播放不同视频，先停止当前视频
            stopPlayer()
            if (abnormalOperation != null && !abnormalOperation!!.handleBeginPlay(video.id)) {
                videoUrl = video.videoUrl

                Log.i(TAG, "innerPlay stop current video and play new video innner:$videoUrl")
                player!!.playUrl(videoUrl, UrlOption())
                playStopped = false
                listener?.onPlayVideo(currentVideo)
            }
        }
    }

    companion object {
        private const val TAG = "SmallVideoPlayer"

        /**
         * 判断本地文件是否存在
         *
         * @param path 相对路径或绝对路径
         * @return 存在返回true
         */
        fun isLocalFileExists(path: String?): Boolean {
            var result = false
            // A null or empty path yields false without touching the file system. A relative path
            // resolves against the process working directory, and any exception from exists() is
            // reported as false.
            if (path?.length?:0 > 0) {
                try {
                    result = File(path!!).exists()
                } catch (e: Exception) {
                    result = false
                }

            }
            return result
        }
    }
}
