/*
 * Feeds image batch events from ResizeImageTask into a shared ResizeChecker, which must be
 * assigned first. Progress is counted against all media through the checker's shared
 * finishedCount, ignoring the batch's own numbers. Completion stores the paths, marks images done
 * and asks the checker to finish. An error reports code 1 and cancels queued image work.
 */
package app.video.resize

internal class ImageResizeListener : ResizeImageTask.BatchListener {

    lateinit var checker: ResizeChecker
    var callback: ResizeChecker.CheckCallback? = null

    override fun onProgress(finished: Int, total: Int) {
        callback?.onCheckProgress(
            checker.finishedCount.incrementAndGet(),
            checker.mediaInfos.size
        )
    }

    override fun onBatchComplete(paths: List<String>) {
        checker.imagePaths.addAll(paths)
        checker.imageDone.set(true)
        checker.checkResizeFinished(callback)
    }

    override fun onBatchError(errorMsg: String?) {
        callback?.onCheckError(1, errorMsg)
        checker.resizeTask.cancelPending()
    }
}
