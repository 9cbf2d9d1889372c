/*
 * Builds one ResizeMediaInfo per LocalInfo, in input order and all sharing timestamp, copying path
 * and clipInfo; an empty input gives an empty list.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.functions.Function

internal class ResizeMapper(
    private val timestamp: Long
) : Function<List<LocalInfo>, ArrayList<ResizeMediaInfo>> {

    override fun apply(sources: List<LocalInfo>): ArrayList<ResizeMediaInfo> {
        val result = ArrayList<ResizeMediaInfo>()
        for (source in sources) {
            val mediaInfo = ResizeMediaInfo(timestamp).apply {
                // Type 1 stays 1 and every other type becomes 2, the two values ResizeChecker uses
                // to pick image or video paths.
                if (source.type == 1) {
                    mediaType = 1
                } else {
                    mediaType = 2
                }
                originalPath = source.path
                multiClipVideoInfo = source.clipInfo
            }
            result.add(mediaInfo)
        }
        return result
    }
}
