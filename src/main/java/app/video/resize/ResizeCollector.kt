/*
 * Adds each ResizeMediaInfo to the collected list, which must be assigned before the first apply.
 * It returns that same list every time, so each emission carries all items seen so far.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import io.reactivex.functions.Function

internal class ResizeCollector : Function<ResizeMediaInfo, ArrayList<ResizeMediaInfo>> {

    lateinit var collected: ArrayList<ResizeMediaInfo>

    override fun apply(output: ResizeMediaInfo): ArrayList<ResizeMediaInfo> {
        collected.add(output)
        return collected
    }
}
