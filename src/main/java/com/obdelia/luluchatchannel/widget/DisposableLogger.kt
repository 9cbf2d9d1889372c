/*
 * Logs each load's Disposable at subscription time under SafetyLottieView's tag.
 */
package com.obdelia.luluchatchannel.widget

import android.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object DisposableLogger : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        Log.i(SafetyLottieView.TAG, "Load Animation Disposable! $t")
    }
}
