/*
 * Maps each LocalInfo to its own per-item Observable from MediaResizer.buildResizeObservable,
 * stamped with timestamp, which stays 0 unless it is set before use.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class ResizeFlatMapper : Function<LocalInfo, ObservableSource<out ResizeMediaInfo>> {

    var timestamp: Long = 0

    override fun apply(prefetched: LocalInfo): ObservableSource<out ResizeMediaInfo> =
        MediaResizer.buildResizeObservable(prefetched, timestamp)
}
