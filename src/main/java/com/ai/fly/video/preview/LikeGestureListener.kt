/*
 * Ignores every like gesture from the monitor layout: single and double clicks do nothing, and
 * long press returns false.
 */
package com.ai.fly.video.preview

import com.ai.fly.video.widget.LikeGestureMonitorLayout

class LikeGestureListener : LikeGestureMonitorLayout.LikeClickListener {

    override fun onSingleClick() {
    }

    override fun onDoubleClick() {
    }

    override fun onLongPress(): Boolean {
        return false
    }
}
