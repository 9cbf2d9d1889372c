/*
 * Chooses which video URL to hand to a VideoPlayer from a codec-ordered candidate list, shaped by
 * the remote video_player_setting and the device model. selectVideo builds the order, and
 * playFirstValid plays its first non-empty entry. convertToPreviewVideos fills PreviewVideos from
 * server items. matchVideo drops the currently kept URL and the candidates before it, then runs
 * selectVideo again.
 */
package app.video.channel

import android.text.TextUtils
import app.remoteconfig.RemoteConfigCenter
import app.video.cache.player.VideoPlayer
import com.ai.fly.base.wup.VF.TransItem
import com.ai.fly.video.bean.VideoPlayerSetting
import com.bi.basesdk.pojo.PreviewVideos
import com.yy.mobile.util.DeviceUtils

/**
 * 视频格式选择工具类。
 * 根据远程配置和设备能力选择最优视频格式进行播放。
 */
object VideoSelector {

    /**
     * 选择并播放最优视频格式。
     *
     * 选择逻辑：
     * 1. 若远程配置强制 H264，则优先 H265 → H264
     * 2. 若设备型号在特殊列表中，则跳过 AV1
     */
    fun selectVideo(
        player: VideoPlayer?,
        baseUrl: String?,
        backupUrl: String?,
        videos: PreviewVideos?
    ) {
        if (player == null) return
        val videoPlayerSetting = RemoteConfigCenter.getObjectWithDefault(
            "video_player_setting",
            VideoPlayerSetting::class.java,
            VideoPlayerSetting()
        )
        // Without PreviewVideos, only the base and backup URLs are tried. With them, AV1 is tried
        // first, unless the mandatoryUse264 flag is "1" or the device model is listed; in those
        // cases the order starts at H265.
        val validUrl = if (videos == null) {
            listOf(baseUrl, backupUrl)
        } else if ("1" == videoPlayerSetting?.setting?.mandatoryUse264) {
            listOf(videos.h265, videos.h264, baseUrl, backupUrl)
        } else if (videoPlayerSetting?.model_list != null) {
            var model264 = false
            // The device model must equal an entry exactly; an empty model_list leaves AV1 in the
            // order.
            for (modelStr in videoPlayerSetting.model_list!!) {
                if (DeviceUtils.getSystemModel() == modelStr) {
                    model264 = true
                    break
                }
            }
            if (model264) {
                listOf(videos.h265, videos.h264, baseUrl, backupUrl)
            } else {
                listOf(videos.av1, videos.h265, videos.h264, baseUrl, backupUrl)
            }
        } else {
            listOf(videos.av1, videos.h265, videos.h264, baseUrl, backupUrl)
        }
        // If every candidate is null or empty, nothing is played.
        playFirstValid(player, validUrl)
    }

    /** 播放第一个可用的 URL，以 "/" 或 "\" 开头的按模式 2 播放，其余按模式 0 */
    fun playFirstValid(player: VideoPlayer, urls: List<String?>) {
        for (url in urls) {
            if (TextUtils.isEmpty(url)) continue
            // URLs starting with a slash or backslash, e.g. "/sdcard/a.mp4", are played with mode
            // 2; everything else, including http URLs, uses mode 0.
            if ("/".let { url?.startsWith(it) == true } || "\\".let { url?.startsWith(it) == true }) {
                player.play(url, 2)
            } else {
                player.play(url, 0)
            }
            break
        }
    }

    /**
     * 将 TransItem 列表转换为 PreviewVideos。
     */
    fun convertToPreviewVideos(videos: List<TransItem?>?): PreviewVideos {
        val previewVideos = PreviewVideos()
        videos?.forEach { video ->
            val type = video?.iType
            // Types other than 1, 2 and 4 are ignored, and a later item of the same type
            // overwrites an earlier one.
            when (type) {
                1 -> previewVideos.h264 = video?.sUrl
                2 -> previewVideos.h265 = video?.sUrl
                4 -> previewVideos.av1 = video?.sUrl
            }
        }
        return previewVideos
    }

    /**
     * 在候选 URL 中查找 keepUrl 所包含的一项，清空它及之前的候选后重新选择播放。
     * @return 是否切换到了后续候选
     */
    fun matchVideo(
        player: VideoPlayer?,
        keepUrl: String?,
        baseUrl: String?,
        backupUrl: String?,
        videos: PreviewVideos?
    ): Boolean {
        if (player == null) return false
        val previewVideos = videos ?: PreviewVideos()

        val urls = arrayListOf<String?>().apply {
            add(previewVideos.av1)
            add(previewVideos.h265)
            add(previewVideos.h264)
            add(baseUrl)
            add(backupUrl)
        }.toTypedArray()

        // Candidates are checked in selectVideo's order, and each one passed over is blanked. For
        // example, if keepUrl is the H265 URL, AV1 and H265 are cleared and playback restarts from
        // H264. A null or empty candidate never matches; it is passed over and blanked.
        urls.forEachIndexed { index, s ->
            if (!s.isNullOrEmpty() && keepUrl.orEmpty().contains(s)) {
                // A match on backupUrl leaves no candidate after it, so no switch is made and
                // false is returned.
                if (index == urls.size - 1) return false
                urls[index] = ""
                // When a PreviewVideos was passed in, this writes into the caller's object, so the
                // blanked codecs stay blank for later calls.
                previewVideos.av1 = urls[0]
                previewVideos.h265 = urls[1]
                previewVideos.h264 = urls[2]
                selectVideo(player, urls[3], urls[4], previewVideos)
                return true
            }
            urls[index] = ""
        }

        return false
    }
}
