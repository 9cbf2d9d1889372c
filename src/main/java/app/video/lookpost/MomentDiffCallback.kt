/*
 * Diffs two lists of Long ids for DiffUtil, where equal ids count as the same item with unchanged
 * contents.
 */
package app.video.lookpost

import androidx.recyclerview.widget.DiffUtil

class MomentDiffCallback : DiffUtil.Callback() {

    /**
     * Both lists are lateinit, so they must be assigned before DiffUtil calls any method here, or
     * access throws.
     */
    lateinit var oldList: List<Long>
    lateinit var newList: List<Long>

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        return areItemsTheSame(oldPos, newPos)
    }

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldList[oldPos] == newList[newPos]
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }
}
