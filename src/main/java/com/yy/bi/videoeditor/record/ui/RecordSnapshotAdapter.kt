/*
 * RecyclerView adapter for a row of numbered snapshot slots, where each item is an image path, or
 * an empty string for a slot not yet filled. setNewData picks the highlighted slot, and convert
 * loads each image with Glide, showing the slot number only on empty slots.
 */
package com.yy.bi.videoeditor.record.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.bi.videoeditor.R

class RecordSnapshotAdapter(layoutResId: Int, list: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, list) {
    constructor() : this(R.layout.video_editor_item_effect_record, ArrayList<String>())

    constructor(list: MutableList<String>?) : this(R.layout.video_editor_item_effect_record, list)

    private var selectedIndex = 0

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * The selected slot is the count of non-empty entries, so when filled slots come first it is
     * the first empty one. For example, ["a","b","",""] selects position 2, and null data gives 0.
     * selectedIndex is recomputed only here.
     */
    override fun setNewData(data: MutableList<String>?) {
        selectedIndex = 0;
        data?.forEach {
            if (!it.equals("")){
                selectedIndex += 1;
            }
        }
        super.setNewData(data)
    }

    override fun convert(helper: BaseViewHolder, item: String?) {
        val snapshotView = helper.getView<ImageView>(R.id.snapshot_img)
        snapshotView?.apply {
            var imgRes = if (helper.layoutPosition == selectedIndex) {
                R.drawable.video_editor_img_record_seleted
            } else {
                R.drawable.video_editor_img_effect_record_unseleted
            }

            // Placeholder and error share one drawable, so a slot shows the selected or unselected
            // image while loading or when the load fails.
            Glide.with(this)
                    .load(item)
                    .placeholder(imgRes)
                    .error(imgRes)
                    .into(this)

            if (item.equals("")) {
                helper.setVisible(R.id.snapshot_index, true)
            } else {
                helper.setVisible(R.id.snapshot_index, false)
            }
        }
        helper.setText(R.id.snapshot_index, "${helper.layoutPosition + 1}")
    }
}
