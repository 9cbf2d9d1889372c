/*
 * Assembles a ChannelOption from app-wide services and passes it to ChannelNavigator to open
 * either a channel's video list or its player. Values come from Axis services, BasicConfig, the
 * cache directory and DeviceInfo. An empty string is used when a service or the cache directory is
 * missing.
 */
package app.video.channel

import android.content.Context
import app.channel.ChannelNavigator
import app.filecache.DeviceInfo
import com.ai.fly.base.service.CommonService
import com.bi.basesdk.AppService
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.obdelia.luluchatchannel.service.ChannelOption
import com.yy.mobile.config.BasicConfig
import tv.athena.core.axis.Axis

/**
 * 频道 SDK 配置提供者。
 * 将主模块服务转换为频道 SDK 所需的 ChannelOption。
 */
object ChannelConfig {

    /**
     * A new option is built on every call, so it reflects service state at the moment a channel is
     * opened.
     */
    fun buildOption(): ChannelOption {
        return ChannelOption().apply {
            isDebug = BasicConfig.getInstance().isDebuggable
            version = Axis.getService(CommonService::class.java)?.version ?: ""
            country = Axis.getService(CommonService::class.java)?.country ?: ""
            // The same isNoizzPkg check selects both agent and gpDeepLink, so the two always
            // correspond to the same package.
            agent = (
                if (Axis.getService(AppService::class.java)?.isNoizzPkg() == true) "noizz" else "vfly"
            )
            cacheDir = (
                AppCacheFileUtil.getCacheDir("ch_video")?.absolutePath ?: ""
            )
            gpDeepLink = (
                if (Axis.getService(AppService::class.java)?.isNoizzPkg() == true) {
                    "https://go.onelink.me/TEMPLATE_ID_1/LINK_ID_1"
                } else {
                    "https://go.onelink.me/TEMPLATE_ID_2/LINK_ID_2"
                }
            )
            deviceId = DeviceInfo.getDeviceId()
            statisticClass = StatisticsReporter::class.java
        }
    }

    /** 打开指定频道的视频列表 */
    fun openChannel(context: Context, channelId: Long, channelTitle: String) {
        ChannelNavigator.openVideoList(context, channelTitle, channelId, buildOption())
    }

    /** 打开指定频道的播放器 */
    fun openDefaultChannel(context: Context, channelId: Long) {
        ChannelNavigator.openPlayer(context, channelId, buildOption())
    }
}
