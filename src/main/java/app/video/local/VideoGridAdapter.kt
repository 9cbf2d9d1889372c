/*
 * Backs a picker grid of local media thumbnails. It holds the LocalMediaInfo rows, loads each
 * thumbnail through the image service, and draws selected, unselected or masked states from
 * answers given by the ItemListener. Selection itself lives outside the adapter: clicks go to the
 * listener as toggle, preview or missing-file calls, and the adapter removes a missing file's row
 * only if the listener has not already done so. Unselected rows grey out once the counts from
 * MultiClipViewModel reach maxSelect. A payload bind refreshes only the selection state and click
 * handler.
 */
package app.video.local

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.filecache.MediaStoreHelper
import app.glide.api.CacheOptions
import app.media.ffmpeg.MultiClipViewModel
import app.ui.dialog.AppBaseFragment
import app.ui.util.TimeFormatUtils
import com.bi.baseapi.service.image.IImageService
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.main.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.mobile.util.BasicFileUtils
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.StringUtils
import com.yy.mobile.util.log.MLog
import tv.athena.core.axis.Axis

class VideoGridAdapter(
        val fragment: AppBaseFragment,
        val model: MultiClipViewModel,
        val maxSelect: Int,
        val mode: Int,
        private val itemListener: ItemListener
) : RecyclerView.Adapter<VideoGridViewHolder>() {

    /**
     * This is the backing list for every position. getItems hands it out unwrapped, so changes
     * made through that reference are not announced to the RecyclerView.
     */
    private val items = ArrayList<LocalMediaInfo>()
    private val inflater: LayoutInflater = LayoutInflater.from(fragment.context)
    private val typeface = Typeface.create("roboto", Typeface.NORMAL)


    /**
     * Callbacks through which the host owns selection. isSelected and getSelectIndex are looked up
     * by the item's path on every bind.
     */
    interface ItemListener {
        fun toggleSelect(item: LocalMediaInfo, itemPosition: Int, iterator: MutableIterator<LocalMediaInfo>?)
        fun previewItem(item: LocalMediaInfo, flags: Long, position: Int)
        fun getSelectIndex(originUri: String): Int
        fun isSelected(originUri: String): Boolean
        fun isMultiSelect(): Boolean
        fun onFileMissing()
    }

    override fun getItemCount(): Int = items.size

    fun addItems(newDatas: List<LocalMediaInfo>) {
        items.addAll(newDatas)
        val count = itemCount
        if (count > 0) {
            // The new rows start where the old list ended: with 10 rows and 5 added, count is 15
            // and the inserted range is positions 10 to 14.
            notifyItemRangeInserted(count - newDatas.size, newDatas.size)
        }
    }

    fun getItems(): MutableList<LocalMediaInfo> {
        return items
    }

    fun getItemListener(): ItemListener {
        return itemListener
    }

    // Number of items already taken, compared against maxSelect to grey out the rest
    private fun getDisplayedCount(): Int {
        // Mode 1 counts photos while clips can still be added, and any other mode counts videos.
        // When clips cannot be added, the selected total plus both model lists is used instead.
        if (mode == 1) {
            return if (model.isCanAddClip) {
                model.selectedPhotoCount + model.getImageList().value!!.size
            } else {
                model.selectedCount + model.getImageList().value!!.size + (model.getVideoList().value!!.size)
            }
        } else {
            return if (model.isCanAddClip) {
                model.selectedVideoCount + model.getVideoList().value!!.size
            } else {
                model.selectedCount + model.getImageList().value!!.size + model.getVideoList().value!!.size
            }
        }
    }

    override fun onBindViewHolder(holder: VideoGridViewHolder, position: Int) {
        val item = items[position] ?: return
        // Thumbnail sources are tried in order: the content Uri on Android 10 and later, then the
        // thumb file if it exists on disk, then the media path. The default drawable is used when
        // none is available.
        if (item.uri != null && !MediaStoreHelper.isBelowAndroid10()) {
            Axis.getService(IImageService::class.java)?.universalLoadUrl(item.uri,
                    holder.getThumbnail(),
                    R.drawable.bg_default_video, false, false, CacheOptions(false, DiskCacheStrategy.RESOURCE), false, -1)
        } else if (!StringUtils.isEmpty(item.thumb) && FileUtil.isFileExist(item.thumb)) {
            Axis.getService(IImageService::class.java)?.universalLoadUrl(item.thumb,
                    holder.getThumbnail(),
                    R.drawable.bg_default_video, false, false, CacheOptions(false, DiskCacheStrategy.RESOURCE), false, -1)
        } else if (!StringUtils.isEmpty(item.path)) {
            Axis.getService(IImageService::class.java)?.universalLoadUrl(item.path,
                    holder.getThumbnail(),
                    R.drawable.bg_default_video, false, false, CacheOptions(false, DiskCacheStrategy.RESOURCE), false, -1)
        } else {
            holder.getThumbnail().setImageResource(R.drawable.bg_default_video)
        }
        // Selection is looked up by path, so two rows sharing a path show the same state.
        val isSelected = itemListener.isSelected(item.path)
        if (isSelected) {
            holder.getSelectIcon()!!.setVisibility(View.VISIBLE)
            holder.getSelectIcon()!!.setImageResource(R.drawable.bg_item_video_select)
            holder.getThumbnail()!!.colorFilter = null
            val index = itemListener.getSelectIndex(item.path)
            // An index of 0 leaves the number badge as it was; only a nonzero index is written.
            if (index != 0) {
                holder.getSelectIndex()!!.typeface = typeface
                holder.getSelectIndex()!!.setVisibility(View.VISIBLE)
                holder.getSelectIndex()!!.setText(index.toString())
            }
        } else {
            holder.getSelectIndex()!!.setVisibility(View.GONE)
            holder.getSelectIcon()!!.setImageResource(R.drawable.bg_item_video_unselect)
            val itemNums = getDisplayedCount()
            // Once the limit is reached, every unselected row is masked and its select icon
            // hidden, e.g. with maxSelect 9 and 9 already taken. Selected rows stay unmasked.
            if (itemNums >= maxSelect) {
                holder.getThumbnail()!!.setColorFilter(fragment.resources.getColor(R.color.video_selected_mask_color))
                holder.getSelectIcon()!!.setVisibility(View.INVISIBLE)
            } else {
                holder.getThumbnail()!!.colorFilter = null
                holder.getSelectIcon()!!.setVisibility(View.VISIBLE)
            }
        }
        // item.time is in milliseconds and is rounded to whole seconds before formatting: 61500
        // becomes 61.5 and then 62.
        holder.getTime()!!.text = TimeFormatUtils.formatDuration(Math.round((item.time / 1000.toFloat())))
        holder.getTime()!!.setVisibility(if (itemListener.isMultiSelect()) View.VISIBLE else View.INVISIBLE)

        // The listener keeps the isSelected value and position seen at bind time, so it relies on
        // a rebind whenever selection or row order changes.
        holder.getThumbnail()!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MLog.info("PhotoLocalFragment", " OnClick path=${item.path}")
                // Tapping a selected item toggles it off; tapping an unselected one opens a
                // preview rather than selecting it directly.
                if (BasicFileUtils.isFileExisted(item.path)) {
                    if (isSelected) {
                        itemListener.toggleSelect(item, position, null)
                    } else {
                        itemListener.previewItem(item, item.time, position)
                    }
                } else {
                    if (isSelected) {
                        itemListener.toggleSelect(item, position, null)
                    }
                    itemListener.onFileMissing()
                    // toggleSelect drops the row of a missing file itself.
                    if (items.getOrNull(position) === item) {
                        removeItem(position)
                    }
                }
            }
        })
    }

    /**
     * Any non-empty payload triggers this partial refresh, and its contents are not inspected. It
     * repeats the full bind's selection drawing and click handler so both stay current, but it
     * skips the thumbnail load and the duration text.
     */
    override fun onBindViewHolder(holder: VideoGridViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = items[position]
            val isSelected = itemListener.isSelected(item.path)
            if (isSelected) {
                holder.getSelectIcon()!!.setVisibility(View.VISIBLE)
                holder.getSelectIcon()!!.setImageResource(R.drawable.bg_item_video_select)
                holder.getThumbnail()!!.colorFilter = null
                val index = itemListener.getSelectIndex(item.path)
                if (index != 0) {
                    holder.getSelectIndex()!!.typeface = typeface
                    holder.getSelectIndex()!!.setVisibility(View.VISIBLE)
                    holder.getSelectIndex()!!.setText(index.toString())
                }
            } else {
                holder.getSelectIndex()!!.setVisibility(View.GONE)
                holder.getSelectIcon()!!.setImageResource(R.drawable.bg_item_video_unselect)
                val itemNums = getDisplayedCount()
                if (itemNums >= maxSelect) {
                    holder.getThumbnail()!!.setColorFilter(fragment.resources.getColor(R.color.video_selected_mask_color))
                    holder.getSelectIcon()!!.setVisibility(View.INVISIBLE)
                } else {
                    holder.getThumbnail()!!.colorFilter = null
                    holder.getSelectIcon()!!.setVisibility(View.VISIBLE)
                }
            }
            holder.getThumbnail()!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MLog.info("PhotoLocalFragment", " OnClick path=${item.path}")
                    if (BasicFileUtils.isFileExisted(item.path)) {
                        if (isSelected) {
                            itemListener.toggleSelect(item, position, null)
                        } else {
                            itemListener.previewItem(item, item.time, position)
                        }
                    } else {
                        if (isSelected) {
                            itemListener.toggleSelect(item, position, null)
                        }
                        itemListener.onFileMissing()
                        // toggleSelect drops the row of a missing file itself.
                        if (items.getOrNull(position) === item) {
                            removeItem(position)
                        }
                    }
                }
            })
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): VideoGridViewHolder {
        val view = inflater.inflate(R.layout.fragment_video_grid_item, viewGroup, false)
        return VideoGridViewHolder(view)
    }

    /**
     * notifyDataSetChanged after the removal rebinds all visible rows, which refreshes the
     * positions their click listeners captured. The position must be in range, or removeAt throws.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyDataSetChanged()
    }

    /**
     * Drops all rows and shows newDatas in their place with a full refresh.
     */
    fun replaceItems(newDatas: List<LocalMediaInfo>) {
        items.clear()
        items.addAll(newDatas)
        notifyDataSetChanged()
    }

    /**
     * IDs follow positions, so an item's ID changes when rows before it are removed or inserted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
