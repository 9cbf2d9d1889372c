/*
 * Passes the collected output paths to the optional listener once the resize stream completes.
 */
package app.video.resize

import io.reactivex.functions.Action

class CompleteAction : Action {
    lateinit var outputPaths: ArrayList<String>
    var listener: ResizeVideoTask.ResizeCallback? = null

    @Throws(Exception::class)
    override fun run() {
        listener?.onSuccess(outputPaths)
    }
}
