/*
 * Picks one of five placeholder background colour resources at random.
 */
package app.push.report2

import com.midaza.push.R
import java.util.Random

object NotificationColors {
    private val placeholderColors = intArrayOf(
        R.color.push_placeholderBg1, R.color.push_placeholderBg2,
        R.color.push_placeholderBg3, R.color.push_placeholderBg4, R.color.push_placeholderBg5
    )


    @JvmStatic
    fun pickRandomColor(): Int {
        // Returns a colour resource id, not a resolved colour. The index always falls in 0..4.
        val choiceIndex: Int = Random().nextInt(placeholderColors.size)
        return placeholderColors[choiceIndex]
    }
}
