/*
 * Turns a failed MediaResizer pipeline into an empty onResized result, and forwards the message to
 * listener when one is set.
 */
package app.video.resize

import io.reactivex.functions.Consumer

internal class ErrorConsumer(
    private val callback: MediaResizer.ResizeCallback? = null
) : Consumer<Throwable> {
    var listener: ResizeVideoTask.ResizeCallback? = null

    @Throws(Exception::class)
    override fun accept(it: Throwable) {
        callback?.onResized(ArrayList())
        listener?.onError(it?.message)
    }
}
