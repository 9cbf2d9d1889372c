/*
 * Delivers the ResizeChecker result list, with resizePath filled in, to the callback; a null
 * callback drops it.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import io.reactivex.functions.Consumer

internal class CheckFinishedConsumer(
    private val callback: ResizeChecker.CheckCallback?
) : Consumer<ArrayList<ResizeMediaInfo>> {

    override fun accept(t: ArrayList<ResizeMediaInfo>) {
        callback?.onCheckFinished(t)
    }
}
