/*
 * Binds each selected LocalInfo into the bottom selection strip: it loads a thumbnail from the
 * item's path through the IImageService found via Axis, and shows a duration label computed from
 * the clip bounds. It also sends taps on the cell and its delete icon to a single
 * OnItemActionListener. The adapter decides nothing itself: it only reports the position and item
 * to whoever set the listener.
 */
package com.bi.minivideo.main.camera.localvideo

import android.widget.ImageView
import app.glide.api.CacheOptions
import app.ui.util.TimeFormatUtils
import com.bi.baseapi.service.image.IImageService
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import tv.athena.core.axis.Axis

class VideoSelectAdapter(data: MutableList<LocalInfo>) : BaseQuickAdapter<LocalInfo, BaseViewHolder>(
        R.layout.fragment_video_selected_bottom_item, data) {

    /**
     * The host sets this after creating the adapter; while it is null, taps and deletes do
     * nothing.
     */
    var listener: OnItemActionListener? = null

    override fun convert(helper: BaseViewHolder, item: LocalInfo?) {
        item?.apply {
            helper.getView<ImageView>(R.id.select_img)?.let {
                // An item with no path gets no thumbnail request; the rest of the cell is still
                // bound.
                if (path == null) {
                    return@let
                }
                Axis.getService(IImageService::class.java)?.universalLoadUrl(path!!, it,
                        R.drawable.input_multi_image_item_placeholder,
                        false,
                        false,
                        CacheOptions(false, DiskCacheStrategy.RESOURCE),
                        false,
                        -1)
            }

            // Type 1 hides the label, but the text below is still set, so it is correct if the
            // view is shown again.
            if (type == 1) {
                helper.setVisible(R.id.video_time, false)
            } else {
                helper.setVisible(R.id.video_time, true)
            }
            // The clip range wins over the full length, e.g. clipStart 2000 and clipEnd 7400 give
            // 5400 ms, which rounds to 5 s; with no clipInfo, durationMs is measured from 0.
            helper.setText(R.id.video_time, TimeFormatUtils.formatDuration(Math.round(((clipInfo?.clipEnd
                    ?: durationMs) - (clipInfo?.clipStart ?: 0L)) / 1000f)))

            // Type 2 goes to onImageClick and every other type to onVideoClick; layoutPosition is
            // read at tap time, so it reflects any moves since binding.
            helper.itemView?.setOnClickListener {
                if (type == 2) {
                    listener?.onImageClick(helper.layoutPosition, this)
                } else {
                    listener?.onVideoClick(helper.layoutPosition, this)
                }
            }

            helper.getView<ImageView>(R.id.select_del)?.setOnClickListener {
                listener?.onItemDelete(helper.layoutPosition, this)
            }
        }
    }

    interface OnItemActionListener {

        fun onItemDelete(position: Int, localInfo: LocalInfo)

        fun onVideoClick(position: Int, localInfo: LocalInfo)

        fun onImageClick(position: Int, localInfo: LocalInfo)
    }

}
