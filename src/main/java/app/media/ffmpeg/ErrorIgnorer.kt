/*
 * Swallows every Throwable, so it can be passed as the error handler to an RxJava subscribe.
 */
package app.media.ffmpeg

import io.reactivex.functions.Consumer

internal object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // errors are ignored
    }
}
