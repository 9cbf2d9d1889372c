/*
 * Passes the mapped list from MediaResizer.resize to onResized on the main thread; a null callback
 * drops it.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import io.reactivex.functions.Consumer

internal class ResultConsumer(
    private val callback: MediaResizer.ResizeCallback?
) : Consumer<ArrayList<ResizeMediaInfo>> {

    override fun accept(it: ArrayList<ResizeMediaInfo>) {
        callback?.onResized(it)
    }
}
