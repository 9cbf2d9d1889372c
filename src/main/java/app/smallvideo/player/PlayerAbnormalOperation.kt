/*
 * Tracks whether the player page is in the background and remembers which resource ids were asked
 * to play, so that a start request made in the background can skip real playback. handleBeginPlay
 * records the id in a list of at most three entries and returns the background flag to the caller.
 * handleOnResume clears that flag. DelayPausePlayer keeps retrying a pause on the handler until
 * the player reports it is playing, and isActivityValid stops those retries once the activity is
 * gone.
 */
package app.smallvideo.player

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.util.Log
import com.yy.transvod.yyplayer.YYPlayerProtocol

internal open class PlayerAbnormalOperation (
        var activity: Activity?, 
        var player: YYPlayerProtocol?){
    /**
     * 尝试次数
     */
    private var retryCount = 0
    /**
     * 处理延时调用
     */
    private var handler: Handler? = null

    /**
     * activity是否已经onpause
     */
    private var isInBackground = false
    /**
     * 缓存正在播放的资源id
     */
    private val resIds = ArrayList<Long>(3)
    /**
     * 延时暂停播放器，播放器未在播放时最多重试两次
     */
    private inner class DelayPausePlayer : Runnable {

        // Each attempt first removes any pending post of this runnable, so an earlier retry cannot
        // run again next to this one.
        override fun run() {
            Log.i(TAG, "delayPausePlayer try to call mPlayer.pausePlay(), try times:" + (retryCount + 1))
            handler?.removeCallbacks(this)

            // A finishing or destroyed activity ends the retry chain here.
            if (!isActivityValid(activity)) {
                Log.i(TAG, "delayPausePlayer return because activity invalid")
                return
            } 
            
            // While the player is not playing, retryCount goes 0 to 1 to 2 with a repost 100 ms
            // later each time. The run after that resets it to 0 and gives up, so there are at
            // most three attempts.
            if(player != null && player!!.isPlaying) {
                Log.i(TAG, "delayPausePlayer call mPlayer.pausePlay()")
                player!!.pausePlay()
                retryCount = 0
            } else if (retryCount < 2) {
                retryCount++
                handler?.postDelayed(this, 100)
            } else {
                retryCount = 0
            }
        }
    }

    /**
     * 用于标识启动播放是否在后台被触发，返回true代表启动播放
     * 在后台，不进行实际的播放行为
     * @return 是否在后台 
     */
    fun handleBeginPlay(resId: Long): Boolean {
        Log.i(TAG, "handleBeginPlay mIsInBackground:" + isInBackground + ", resId:" + resId)
        //保证缓存队列只保存3个resId
        if (resIds.size >= 3) {
            resIds.removeAt(0)
        }

        if (!resIds.contains(resId)) {

            resIds.add(resId)
        }

        // True tells the caller to skip the actual playUrl call.
        return isInBackground
    }

    /**
     * 用于标识播放页恢复在前台，可按需进行播放
     */
    open fun handleOnResume(resId: Long) {
        Log.i(TAG, "handleOnResume mIsInBackground:" + isInBackground + ", resId:" + resId)
        isInBackground = false
    }

    companion object {
        private const val TAG = "PlayerAbnormalOperation"

        /**
         * activity未结束且未销毁时有效
         */
        @SuppressLint("ObsoleteSdkInt")
        fun isActivityValid(activity: Activity?): Boolean {
            if (activity == null) {
                return false
            }
            if (activity.isFinishing) {
                return false
            }
            // Activity.isDestroyed exists only from API 17, so older devices are judged by
            // isFinishing alone.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed
        }
    }
}
