/*
 * Turns moment wraps into playable video sources, keeping only wraps of type 0 that carry a video
 * with a usable URL.
 */
package app.user.moment

import android.text.TextUtils
import app.share.manager.DefaultVideoSource
import app.share.manager.VideoSource
import com.ai.fly.base.wup.VF.MomentWrap

object VideoItemConverter {

    fun toVideoItems(list: List<MomentWrap>?):java.util.ArrayList<VideoSource>? {
        // Null or empty input gives null, while input without playable videos gives an empty list.
        if(list.isNullOrEmpty()) {
            return null
        }else {
            val videoList = ArrayList<VideoSource>()
            list.forEach {item->
                if(item.iWrapType == 0) {
                    val video = item.tVideo
                    if (video != null) {
                        var mVideoUrl: String? = video.sVideoUrl
                        var mPlayMode = 1

                        // A QUIC URL, when present, replaces the plain URL and sets mode 2;
                        // otherwise mode 1 plays sVideoUrl. For example, a video with both URLs
                        // yields the QUIC one with mode 2.
                        val mQuicVideoUrl: String? = video.sQuicVideoUrl
                        if (!TextUtils.isEmpty(mQuicVideoUrl)) {
                            mPlayMode = 2
                        }

                        if (!TextUtils.isEmpty(mQuicVideoUrl)) {
                            mVideoUrl = mQuicVideoUrl
                        }

                        // Videos left with no URL are skipped.
                        if(!TextUtils.isEmpty(mVideoUrl)){
                            val builder = DefaultVideoSource.Builder()
                            builder.setDuration(video.iDuration)
                            builder.setUrl(mVideoUrl)
                            builder.setSpeed(1f)
                            builder.setMode(mPlayMode)
                            videoList.add(builder.build())
                        }
                    }
                }
            }
            return videoList
        }
    }
}
