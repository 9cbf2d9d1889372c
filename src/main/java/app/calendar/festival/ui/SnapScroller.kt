package app.calendar.festival.ui

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

// Snaps the target item to the start of the list
class SnapScroller(context: Context?):LinearSmoothScroller(context) {
    /**
     * -1 is LinearSmoothScroller.SNAP_TO_START.
     */
    override fun getVerticalSnapPreference(): Int {
       return -1
    }
    override fun getHorizontalSnapPreference(): Int {
        return -1
    }
}
