@file:JvmName("MomentVideoConverter")

package app.video.channel

import android.text.TextUtils
import app.share.manager.DefaultVideoSource
import app.share.manager.VideoSource
import com.ai.fly.base.wup.VF.MomentWrap

/**
 * Converts the video moments of a MomentWrap list into video sources,
 * preferring the QUIC URL when present; returns null for a null or empty list.
 */
fun toVideoItems(videos: List<MomentWrap>?): ArrayList<VideoSource>? {
    // Returns null only for null or empty input. If no item yields a URL, the result is an empty
    // list.
    if (videos.isNullOrEmpty()) return null
    val list = ArrayList<VideoSource>()
    videos.forEach { wrap ->
        if (wrap.iWrapType == 0) {
            wrap.tVideo?.let { video ->
                var url = video.sVideoUrl
                var mode = 1
                val quicVideoUrl = video.sQuicVideoUrl
                // A non-empty QUIC URL replaces the plain URL and switches mode from 1 to 2.
                if (!TextUtils.isEmpty(quicVideoUrl)) {
                    mode = 2
                }
                if (!TextUtils.isEmpty(quicVideoUrl)) {
                    url = quicVideoUrl
                }
                // Items without a usable URL are dropped, so the output can be shorter than the
                // input.
                if (!TextUtils.isEmpty(url)) {
                    list.add(DefaultVideoSource.Builder().apply {
                        setDuration(video.iDuration)
                        setUrl(url)
                        setMode(mode)
                    }.build())
                }
            }
        }
    }
    return list
}
