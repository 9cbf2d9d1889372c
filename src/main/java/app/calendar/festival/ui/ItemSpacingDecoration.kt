/*
 * Gives every RecyclerView item the same pixel offsets on each side. getItemOffsets reads the
 * mutable fields each time, so a changed value takes effect at the next layout pass.
 */
package app.calendar.festival.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemSpacingDecoration(
    var left: Int,
    var top: Int,
    var right: Int,
    var bottom: Int
) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.left = left
        outRect.right = right
        outRect.bottom = bottom
        outRect.top = top
    }
}
