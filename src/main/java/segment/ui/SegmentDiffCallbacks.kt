/*
 * Supplies the diff callback SegmentAdapter uses to match and compare segment rows.
 */
package segment.ui

import androidx.recyclerview.widget.DiffUtil
import com.dralavo.davinci.model.SegmentItem

object SegmentDiffCallbacks {

    val diffCallback: DiffUtil.ItemCallback<SegmentItem> =
        object : DiffUtil.ItemCallback<SegmentItem>() {
            override fun areItemsTheSame(oldItem: SegmentItem, newItem: SegmentItem): Boolean {
                // Identity is type alone: two items sharing a type count as the same row, then
                // equals decides if it changed.
                return oldItem.type == newItem.type
            }

            override fun areContentsTheSame(
                oldItem: SegmentItem,
                newItem: SegmentItem
            ): Boolean {
                return oldItem == newItem
            }
        }
}
