package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class StaggeredSpacingItemDecoration : RecyclerView.ItemDecoration() {
    var spacing = 0

    /**
     * Splits the horizontal gap of a two-span staggered grid and adds a doubled bottom gap. Column
     * 0 gets space on its right and column 1 on its left, so the middle gap is 2 * spacing.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        //设置元素左右间距和底部间距
        (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.run {
            when (spanIndex) {
                0 -> {
                    outRect.right = spacing
                }
                1 -> {
                    outRect.left = spacing
                }
            }
            // With spacing 8, each item gets 16 below it.
            outRect.bottom = spacing * 2;
        }
    }

}
