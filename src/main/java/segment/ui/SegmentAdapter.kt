/*
 * Shows segment items in a RecyclerView list, with one layout for image thumbnails and another for
 * the add entry, chosen by item type. Thumbnails load from a file path through Glide, and the item
 * equal to selectedItem shows its in-use marker. Clicks on any row go to listener with the item
 * and its view type.
 */
package segment.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.model.SegmentItem
import com.bumptech.glide.Glide
import com.dralavo.davinci.R
import java.io.File

class SegmentAdapter(private val context: Context) :
    ListAdapter<SegmentItem, SegmentAdapter.SegmentViewHolder>(SegmentDiffCallbacks.diffCallback) {

    private val inflater = LayoutInflater.from(context)
    var listener: OnItemClickListener? = null

    /**
     * Changing the selection rebinds every row, since the previously marked row must hide its
     * marker.
     */
    var selectedItem: SegmentItem? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class SegmentViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var segmentImage: ImageView? = null
        var isUsingView: View? = null

        init {
            // Only thumbnail rows look up views; for the add row (type 1) both stay null.
            if (0 == viewType) {
                segmentImage = itemView.findViewById(R.id.segmentIv)
                isUsingView = itemView.findViewById(R.id.isUsingView)
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 for the add entry, else 0.
        return if (SegmentItem.ADD_ITEM.type == getItem(position).type) 1 else 0
    }

    override fun onBindViewHolder(holder: SegmentViewHolder, position: Int) {
        val item = getItem(position)
        val viewType = getItemViewType(position)
        if (viewType != 1) {
            val file = item?.path?.let { File(it) }
            // A null path or missing file clears the image so a recycled view does not keep an old
            // thumbnail.
            if (file != null && file.exists()) {
                Glide.with(context)
                    .asDrawable()
                    .load(file)
                    .into(holder.segmentImage!!)
            } else {
                holder.segmentImage?.setImageBitmap(null)
            }
            holder.isUsingView?.visibility = if (selectedItem == item) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The listener is read at click time, so setting it after binding still takes effect.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(item, viewType)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentViewHolder {
        return if (1 != viewType) {
            val inflaterView =
                inflater.inflate(R.layout.de_item_segment_item, parent, false)
            SegmentViewHolder(inflaterView, viewType)
        } else {
            val inflaterView =
                inflater.inflate(R.layout.de_item_segment_item_add, parent, false)
            SegmentViewHolder(inflaterView, viewType)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: SegmentItem, viewType: Int)
    }
}
