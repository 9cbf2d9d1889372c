/*
 * Maps animation progress to a curve that overshoots and then settles at 1, returning exactly 0
 * and 1 at the ends.
 */
package app.publish

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

// Elastic ease-out curve; the period is 2π/3.
class ElasticInterpolator : Interpolator {
    private val period: Double = 2.0943951023931953

    /**
     * At 0.1: 2^-1 × sin(π/6) + 1 = 1.25, which is above the end value.
     */
    override fun getInterpolation(input: Float): Float {
        return if (input == 0.0F) {
            0.0F
        } else if (input == 1.0F) {
            1.0F
        } else {
            (2.0.pow(input * -10.0) * sin((input * 10 - 0.75) * this.period) + 1.0).toFloat()
        }
    }
}
