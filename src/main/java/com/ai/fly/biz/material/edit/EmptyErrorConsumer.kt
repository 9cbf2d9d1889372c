/*
 * RxJava error handler that discards every error, so a failed stream ends silently.
 */
package com.ai.fly.biz.material.edit

import io.reactivex.functions.Consumer

internal object EmptyErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        // Errors are ignored
    }
}
