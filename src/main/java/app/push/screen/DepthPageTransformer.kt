/*
 * Shrinks ViewPager pages as they move off center, clamping the offset to -1..1 so pages farther
 * away stay at the minimum scale.
 */
package app.push.screen

import android.view.View
import androidx.viewpager.widget.ViewPager

class DepthPageTransformer : ViewPager.PageTransformer {
    private var position: Float = 0F

    override fun transformPage(page: View, position: Float) {
        position.let {
            this.position = it
            if (it < -1F) {
                this.position = -1F
            } else if (it > 1F) {
                this.position = 1F
            }

            // Example: position -0.5 gives 0.8 + 0.2 * 0.5 = 0.9; position 0 gives full size.
            val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (if (this.position < 0 ) 1 + this.position else 1 - this.position)
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        }
    }

    companion object {
        private const val MIN_SCALE = 0.8f
    }
}
