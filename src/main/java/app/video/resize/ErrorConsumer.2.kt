package app.video.resize

import io.reactivex.functions.Consumer

class ErrorConsumer<T> : Consumer<Throwable> {
    var listener: ResizeVideoTask.ResizeCallback? = null

    @Throws(Exception::class)
    override fun accept(it: Throwable) {
        // Only the message is passed on, and it may be null.
        listener?.onError(it?.message)
    }
}
