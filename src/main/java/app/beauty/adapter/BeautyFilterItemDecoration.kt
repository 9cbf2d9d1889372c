/*
 * Adds horizontal spacing around RecyclerView items. The item at adapter position 0 gets
 * firstItemLeft on its left, and every other position gets itemLeft. All items get itemRight on
 * their right.
 */
package app.beauty.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BeautyFilterItemDecoration(val firstItemLeft: Int, val itemLeft: Int, val itemRight: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = firstItemLeft
            outRect.right = itemRight
        } else {
            outRect.left = itemLeft
            outRect.right = itemRight
        }
    }
}
