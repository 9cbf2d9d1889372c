/*
 * A Boolean consumer that ignores every value it is given.
 */
package com.dralavo.venus

import io.reactivex.functions.Consumer

object NoOpBooleanConsumer : Consumer<Boolean> {
    override fun accept(flag: Boolean) {}
}
