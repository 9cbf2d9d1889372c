/*
 * Completion callback that does nothing.
 */
package com.obdelia.luluchatchannel.widget

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {
    }
}
