/*
 * Unwraps a LottieResult, rethrowing its stored exception so the stream errors instead of emitting
 * a failed result.
 */
package com.obdelia.luluchatchannel.widget

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieResult
import io.reactivex.functions.Function

internal object ResultUnwrapper : Function<LottieResult<LottieComposition>, LottieComposition> {
    override fun apply(it: LottieResult<LottieComposition>): LottieComposition {
        it.exception?.let {
            throw it
        }
        return it.value!!
    }
}
