/*
 * Reports a failed ResizeChecker pipeline to the callback with a null code and the throwable's
 * message, then prints the stack trace.
 */
package app.video.resize

import io.reactivex.functions.Consumer

internal class CheckErrorConsumer(
    private val callback: ResizeChecker.CheckCallback?
) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        callback?.onCheckError(null, "check resize finish error ${t.message}")
        t.printStackTrace()
    }
}
