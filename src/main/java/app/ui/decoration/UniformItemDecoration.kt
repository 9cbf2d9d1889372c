/*
 * Gives every item the same left and right gap, so two neighbouring items are 2 * spacing apart.
 */
package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class UniformItemDecoration : RecyclerView.ItemDecoration() {
    var spacing = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        //设置元素左右间距相同
        outRect.right = spacing
        outRect.left = spacing
    }

}
