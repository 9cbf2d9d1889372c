package app.video

import app.video.cache.PlayerListener
import app.video.cache.player.VideoPlayer
import com.ai.fly.base.wup.VF.MomentWrap

/**
 * Android 的Video代理
 */
interface VideoService2 {

    /**
     * 上报事件
     */
    fun reportEvents(data: MomentWrap?, vararg events: PlayerListener)

    /**
     * 获取播放器资源缓存
     */
    fun getPlayerSource(): VideoPlayer?
}
