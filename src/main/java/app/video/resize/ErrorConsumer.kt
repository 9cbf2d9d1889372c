package app.video.resize

import io.reactivex.functions.Consumer

internal class ErrorConsumer(
    private val callback: MediaResizer.ResizeCallback?
) : Consumer<Throwable> {

    /**
     * Errors arrive as an empty list, the same as empty input.
     */
    override fun accept(it: Throwable) {
        callback?.onResized(ArrayList())
    }
}
