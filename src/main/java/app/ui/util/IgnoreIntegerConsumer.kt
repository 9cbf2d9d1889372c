/*
 * An RxJava Consumer of Int that discards every value it receives.
 */
package app.ui.util

import io.reactivex.functions.Consumer

class IgnoreIntegerConsumer<T> : Consumer<Int> {
    override fun accept(t: Int?) {}
}
