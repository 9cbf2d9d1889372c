/*
 * Adds gaps around the items of a staggered grid, leaving items before spacingStartPosition
 * without offsets.
 */
package app.ui.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class SpacingItemDecoration(
    private var spacing: Int = 0,
    private var spacingStartPosition: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position: Int = parent.getChildLayoutPosition(view)
        if(position < spacingStartPosition) return
        // The cast throws unless the items are laid out by a StaggeredGridLayoutManager.
        val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        // Example: with spacing 8 in two columns, the columns end up 16 px apart and each item
        // gets 16 px below it.
        if (params.spanIndex == 0) {
            outRect.right = spacing
        }
        else {
            outRect.left = spacing
        }
        outRect.bottom = spacing * 2
    }
}
