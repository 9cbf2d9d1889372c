/*
 * Emits a single ResizeMediaInfo for one LocalInfo on each subscription, with type and path set as
 * in ResizeMapper but without clipInfo.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ResizeSubscribe(
    private val timestamp: Long,
    private val localInfo: LocalInfo
) : ObservableOnSubscribe<ResizeMediaInfo> {

    override fun subscribe(emitter: ObservableEmitter<ResizeMediaInfo>) {
        val mediaInfo = ResizeMediaInfo(timestamp).apply {
            // Type 1 maps to 1; any other type, including unknown ones, maps to 2.
            if (localInfo.type == 1) {
                mediaType = 1
            } else {
                mediaType = 2
            }
            originalPath = localInfo.path
        }
        emitter.onNext(mediaInfo)
    }
}
