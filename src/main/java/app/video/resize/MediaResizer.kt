/*
 * Converts picked LocalInfo items into ResizeMediaInfo records, either as one batched list through
 * resize or as a per-item Observable through buildResizeObservable.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object MediaResizer {

    interface ResizeCallback {
        fun onResized(list: ArrayList<ResizeMediaInfo>)
    }

    fun resize(localInfoList: List<LocalInfo>, timestamp: Long, callback: ResizeCallback?) {
        // An empty input answers immediately on the caller's thread, without starting an Rx
        // pipeline.
        if (localInfoList.isEmpty()) {
            callback?.onResized(ArrayList())
            return
        }

        // Mapping runs on Schedulers.io(); the callback fires on the main thread, with an empty
        // list on any error.
        Observable.just(localInfoList)
            .map(ResizeMapper(timestamp))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultConsumer(callback), ErrorConsumer(callback))
    }

    /**
     * Each subscription runs ResizeSubscribe afresh and emits one record for info;
     * ResizeFlatMapper uses this for each item.
     */
    fun buildResizeObservable(
        info: LocalInfo,
        timestamp: Long
    ): Observable<ResizeMediaInfo> =
        Observable.create(ResizeSubscribe(timestamp, info))
}
