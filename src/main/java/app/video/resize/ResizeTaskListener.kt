/*
 * Collects per-image results from ResizeRunnable on the main thread and turns them into
 * BatchListener events. task, sourcePaths and resizedPaths must be assigned before the first
 * result arrives.
 */
package app.video.resize

import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import app.log.Logger

class ResizeTaskListener : ResizeImageTask.ResizeListener {

    var batchListener: ResizeImageTask.BatchListener? = null
    lateinit var task: ResizeImageTask
    lateinit var sourcePaths: List<String>
    lateinit var resizedPaths: ArrayList<String>

    override fun onSuccess() {
        YYTaskExecutor.postToMainThread(object : Runnable {
            override fun run() {
                // Completion fires when the count reaches sourcePaths.size. For example, with
                // three sources the third success reports progress 3 of 3 and then
                // onBatchComplete. Failures are not counted toward this total.
                val finished = task.completedCount.incrementAndGet()
                batchListener?.onProgress(finished, sourcePaths.size)
                if (finished == sourcePaths.size) {
                    batchListener?.onBatchComplete(resizedPaths)
                }
            }
        })
    }

    override fun onFailure(errorMsg: String?) {
        YYTaskExecutor.postToMainThread(object : Runnable {
            override fun run() {
                batchListener?.onBatchError(errorMsg)
                Logger.verbose(ResizeImageTask.TAG, "error = $errorMsg")
                // Stops queued images after the first error; runnables that are already running
                // still post their results.
                task.cancelPending()
            }
        })
    }
}
