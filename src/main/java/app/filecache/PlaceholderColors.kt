/*
 * Holds five placeholder color resource IDs, not resolved colors, and returns one of them at
 * random on each call.
 */
package app.filecache

import com.ai.fly.base.R
import java.util.Random

/**
 * 放置一些公共的占位资源
 */
object PlaceholderColors {

    val PLACEHOLDER_COLORS = intArrayOf(
        R.color.placeholderBg1,
        R.color.placeholderBg2,
        R.color.placeholderBg3,
        R.color.placeholderBg4,
        R.color.placeholderBg5
    )

    fun randomPlaceholderColor() = PLACEHOLDER_COLORS[Random().nextInt(PLACEHOLDER_COLORS.size)]

}
