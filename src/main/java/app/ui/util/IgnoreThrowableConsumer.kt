/*
 * An RxJava Consumer that swallows any Throwable it receives.
 */
package app.ui.util

import io.reactivex.functions.Consumer

class IgnoreThrowableConsumer<T> : Consumer<Throwable> {
    override fun accept(t: Throwable?) {}
}
