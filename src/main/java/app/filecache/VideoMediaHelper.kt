/*
 * Reads the width, height, duration and file size of a local video with MediaMetadataRetriever and
 * packs them into a VideoMediaInfo. It returns null if any step throws, and the retriever is
 * released in every case.
 */
package app.filecache

import android.media.MediaMetadataRetriever
import com.yy.mobile.util.StringUtils
import app.log.Logger
import java.io.File

object VideoMediaHelper {

    fun getVideoInfo(path: String): VideoMediaInfo? {
        var videoInfo: VideoMediaInfo? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)

            val strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val strRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            var width = StringUtils.safeParseInt(strWidth)
            var height = StringUtils.safeParseInt(strHeight)
            val rotation = StringUtils.safeParseInt(strRotation)
            if (rotation != 0) {
                // Width and height are swapped only for odd multiples of 90 degrees. A rotation of
                // 90 or 270 swaps them, while 180 does not, since 180/90 is 2, which is even.
                if ((Math.abs(rotation) / 90) % 2 == 1) {
                    width = StringUtils.safeParseInt(strHeight)
                    height = StringUtils.safeParseInt(strWidth)
                }
            }
            val length = StringUtils.safeParseInt(strDuration)
            // Milliseconds are rounded to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
            val duration = (length + 500) / 1000
            val size = File(path).length()
            Logger.withTag("VideoMediaHelper").info("prepareLocalVideo", "width : $width, height : $height, duration : $duration, size : $size")

            videoInfo = VideoMediaInfo(path, width, height, duration, size)
        } catch (e: Exception) {
            Logger.withTag("VideoMediaHelper").error("prepareLocalVideo", e)
        } finally {
            //释放
            retriever.release()
        }
        return videoInfo
    }
}
