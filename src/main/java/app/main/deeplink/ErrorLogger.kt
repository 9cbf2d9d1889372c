/*
 * Prints the stack trace of any throwable it receives, serving as a shared Rx error consumer.
 */
package app.main.deeplink

import io.reactivex.functions.Consumer

class ErrorLogger<T> : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        throwable?.printStackTrace()
    }

    companion object {
        @JvmField
        val INSTANCE = ErrorLogger<Throwable>()
    }
}
