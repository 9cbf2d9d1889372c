/*
 * Logs the throwable and yields false, so onErrorReturn ends a Boolean stream with false instead
 * of an error.
 */
package com.dralavo.venus

import app.log.Logger2
import io.reactivex.functions.Function

object FalseOnErrorFunction : Function<Throwable, Boolean> {
    override fun apply(throwable: Throwable): Boolean {
        Logger2.error("VenusResourceServiceImpl", throwable, "init venusRes fail")
        return false
    }
}
