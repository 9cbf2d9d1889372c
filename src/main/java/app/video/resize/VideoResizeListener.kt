/*
 * Feeds video resize events into a shared ResizeChecker, mirroring ImageResizeListener for the
 * video side. Progress is counted against all mediaInfos through the shared finishedCount. Success
 * stores the paths, marks videos done and asks the checker to finish. An error reports code 2 and
 * calls dispose on the checker's ResizeVideoTask.
 */
package app.video.resize

internal class VideoResizeListener : ResizeVideoTask.ResizeCallback {

    lateinit var checker: ResizeChecker
    var callback: ResizeChecker.CheckCallback? = null

    override fun onProgress(finished: Int, total: Int) {
        callback?.onCheckProgress(
            checker.finishedCount.incrementAndGet(),
            checker.mediaInfos.size
        )
    }

    override fun onSuccess(paths: List<String>) {
        checker.videoPaths.addAll(paths)
        checker.videoDone.set(true)
        checker.checkResizeFinished(callback)
    }

    override fun onError(errorMsg: String?) {
        callback?.onCheckError(2, errorMsg)
        checker.checker.dispose()
    }
}
