/*
 * A Throwable consumer that drops every error it is given.
 */
package com.dralavo.venus

import io.reactivex.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
