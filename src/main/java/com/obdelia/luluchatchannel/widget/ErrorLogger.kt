/*
 * Logs a failed animation load, with its throwable, under SafetyLottieView's tag.
 */
package com.obdelia.luluchatchannel.widget

import android.util.Log
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e(SafetyLottieView.TAG, "Load Animation Failed!", t)
    }
}
