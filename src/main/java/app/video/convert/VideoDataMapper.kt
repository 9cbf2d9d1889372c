package app.video.convert

import app.share.manager.DefaultVideoSource
import app.share.manager.VideoSource
import com.dralavo.velrenix.bean.IVideoData

/**
 * Background videos as the player's preload sources: the h264 preview when there is one, else the
 * video itself, with its duration.
 */
object VideoDataMapper {

    @JvmStatic
    fun toMediaItems(items: List<IVideoData>?): List<VideoSource>? {
        return items?.map {
            val preview = it.playUrl().h264
            DefaultVideoSource.Builder()
                .setUrl(if (preview.isNullOrEmpty()) it.path() else preview)
                .setDuration(it.duration())
                .build()
        }
    }
}
