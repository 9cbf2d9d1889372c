/*
 * Adds gaps around the items of a grid laid out by GridLayoutManager. The constructor value is
 * used directly as pixel offsets, and each item's horizontal gap depends on its span position.
 */
package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.athena.klog.api.KLog

/**
 * item gap decoration for grid view.
 */
class GridSpanItemDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        (view.layoutParams as? GridLayoutManager.LayoutParams)?.run {
            // Only span positions 0, 1 and 2 get horizontal gaps, so wider grids get none after
            // the third column. With spanCount 3, span 0 gets right 4, span 1 gets left 2 and
            // right 2, and span 2 gets left 4.
            when (spanIndex) {
                0 -> {
                    outRect.right = spanCount * 4 / 3
                }
                1 -> {
                    // Integer division runs first here, so spanCount 4 gives 4 / 3 * 2 = 2, while
                    // the outer spans get 4 * 4 / 3 = 5.
                    outRect.left = spanCount / 3 * 2
                    outRect.right = spanCount / 3 * 2
                }
                2 -> {
                    outRect.left = spanCount * 4 / 3
                }
            }
            // Vertical gaps apply to every span, but only to items that have GridLayoutManager
            // params.
            outRect.top = spanCount
            outRect.bottom = spanCount
        }
        KLog.d("GridThreeSpanItemDecoration", "top: " + outRect.top + ", bottom: " + outRect.bottom + ", left: " + outRect.left + ", right: " + outRect.right)
    }
}
