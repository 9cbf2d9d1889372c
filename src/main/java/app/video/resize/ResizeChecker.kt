/*
 * Joins the image and video resize results back onto the ordered mediaInfos list.
 * ImageResizeListener and VideoResizeListener fill imagePaths and videoPaths, set the done flags
 * and call checkResizeFinished, which assigns the paths once both flags are set. Every lateinit
 * field must be assigned before either listener fires.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class ResizeChecker constructor() {

    interface CheckCallback {
        fun onCheckFinished(list: ArrayList<ResizeMediaInfo>)

        fun onCheckError(code: Int?, message: String?)

        fun onCheckProgress(finished: Int, total: Int)
    }

    lateinit var finishedCount: AtomicInteger
    lateinit var videoDone: AtomicBoolean
    lateinit var imageDone: AtomicBoolean

    lateinit var checker: ResizeVideoTask
    lateinit var resizeTask: ResizeImageTask
    lateinit var mediaInfos: ArrayList<ResizeMediaInfo>
    lateinit var videoPaths: ArrayList<String>
    lateinit var imagePaths: ArrayList<String>

    /**
     * Remembers the list already processed, so repeat calls with the same mediaInfos do not run
     * the assignment twice; a new list reference makes it run again.
     */
    private var assignedInfos: ArrayList<ResizeMediaInfo>? = null

    @Synchronized
    fun checkResizeFinished(callback: CheckCallback?) {
        // Synchronized so that the two listeners finishing together cannot both pass this check
        // before assignedInfos is set.
        if (imageDone.get() && videoDone.get() && assignedInfos !== mediaInfos) {
            assignedInfos = mediaInfos
            var imageIndex = 0
            var videoIndex = 0
            Observable.just(mediaInfos)
                .map(object : Function<ArrayList<ResizeMediaInfo>, ArrayList<ResizeMediaInfo>> {
                    override fun apply(t: ArrayList<ResizeMediaInfo>): ArrayList<ResizeMediaInfo> {
                        // Paths are consumed in list order for each type. For example, types [1,
                        // 2, 1] take imagePaths[0], videoPaths[0] and imagePaths[1]. Fewer paths
                        // than matching items throws IndexOutOfBoundsException, which reaches
                        // CheckErrorConsumer.
                        for (info in t) {
                            if (info.mediaType == 1) {
                                info.resizePath = imagePaths[imageIndex++]
                            } else if (info.mediaType == 2) {
                                info.resizePath = videoPaths[videoIndex++]
                            }
                        }
                        return t
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CheckFinishedConsumer(callback), CheckErrorConsumer(callback))
        }
    }
}
