package app.glide

import android.app.Activity

/**
 * Whether an activity can still take an image request: Glide.with() throws for a destroyed
 * activity, so the image service asks this first.
 */
object ActivityStates {
    @JvmStatic
    fun isActive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
