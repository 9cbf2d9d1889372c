/*
 * Gives a RecyclerView long-press, horizontal-only drag reordering through ItemTouchHelper, with
 * swiping turned off. When an item is picked up, it grows to 1.2 scale over 100 ms and the
 * listener gets onItemSelected. Each step over another item reports both adapter positions to
 * onItemMove. When the drag ends, clearView shrinks the item back to 1.0 and reports its final
 * position through onItemClear. The callback moves no data itself, so the listener has to reorder
 * the adapter.
 */
package app.ui.drag

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.Callback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * 为RecyclerView提供拖拽的能力。
 */
class DragItemTouchCallback(val listener: OnItemDragListener) : Callback() {
    private class DragDefaults {
        companion object {
            const val SCALE_X = "scaleX"
            const val SCALE_Y = "scaleY"
            const val ANIM_DURATION: Long = 100
            const val ACTION_STATE_IDLE = ItemTouchHelper.ACTION_STATE_IDLE
        }
    }

    /**
     * Positions passed here come from adapterPosition and can be RecyclerView.NO_POSITION when the
     * holder is not bound.
     */
    interface OnItemDragListener {
        fun onItemMove(fromPosition: Int, toPosition: Int)
        fun onItemClear(index: Int, itemView: View)
        fun onItemSelected(viewHolder: ViewHolder)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        // Swipe flags of 0 disable swiping in all directions.
        val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT   // 左右移动
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, source: ViewHolder, target: ViewHolder): Boolean {
        listener.onItemMove(source.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move took place, so the drag continues from the
        // target position.
        return true
    }

    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val itemView: View = viewHolder.itemView
        // The drop restores full alpha and reverses the 1.0 to 1.2 grow started in
        // onSelectedChanged.
        itemView.alpha = 1f
        val scaleXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(viewHolder.itemView, DragDefaults.SCALE_X, 1.2f, 1.0f)
        val scaleYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(viewHolder.itemView, DragDefaults.SCALE_Y, 1.2f, 1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(DragDefaults.ANIM_DURATION)
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet.start()
        listener.onItemClear(viewHolder.adapterPosition, viewHolder.itemView)
    }

    override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
        // ItemTouchHelper passes a null holder when the selection ends, so only the base handling
        // runs.
        if (viewHolder == null) {
            super.onSelectedChanged(viewHolder, actionState)
            return
        }
        // With swiping disabled, a non-idle state here marks the start of a drag.
        if (actionState != DragDefaults.ACTION_STATE_IDLE) {
            val scaleXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(viewHolder.itemView, DragDefaults.SCALE_X, 1.0f, 1.2f)
            val scaleYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(viewHolder.itemView, DragDefaults.SCALE_Y, 1.0f, 1.2f)
            val animatorSet = AnimatorSet()
            animatorSet.setDuration(DragDefaults.ANIM_DURATION)
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
            animatorSet.start()
            listener.onItemSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }
}
