/*
 * Forwards each progress count to the listener, with the clip list's size as the total.
 */
package app.video.resize

import io.reactivex.functions.Consumer

class ProgressConsumer<T> : Consumer<Int> {
    lateinit var clips: List<*>
    var listener: ResizeVideoTask.ResizeCallback? = null

    @Throws(Exception::class)
    override fun accept(it: Int?) {
        listener?.onProgress(it!!, clips.size)
    }
}
