/*
 * Binds VideoItem covers into the two-column grid, using a single item type 0 mapped to
 * ch_video_list_item. The column width is computed once at construction as half of the screen
 * width minus 2dp. Each cover's height is scaled from that width by the item's aspect ratio, and
 * updateItems either replaces or appends the list.
 */
package com.obdelia.luluchatchannel.videolist

import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoItem
import f.s.layout.ScreenUtils
import java.util.ArrayList
import java.util.Random

class VideoListAdapter(private var activity: AppCompatActivity) :
    BaseMultiItemQuickAdapter<VideoItem, BaseViewHolder>(null) {
    private var itemWidth = 0
    private val placeholderColors = intArrayOf(
        R.color.chPlaceholderBg1,
        R.color.chPlaceholderBg2,
        R.color.chPlaceholderBg3,
        R.color.chPlaceholderBg4,
        R.color.chPlaceholderBg5
    )

    init {
        addItemType(0, R.layout.ch_video_list_item)
        val screenWidth =
            ScreenUtils.getDisplayWidth(activity) - ScreenUtils
                .dpToPx(activity, 2F)
        // For example, a 1080px screen at density 3 gives (1080 − 6) / 2 = 537px.
        itemWidth = screenWidth / 2
    }

    override fun convert(holder: BaseViewHolder, item: VideoItem?) {
        // Items of any other type are left unbound.
        when (item?.itemType) {
            0 -> {
                loadCover(holder, item)
            }
        }
    }

    fun loadCover(holder: BaseViewHolder?, item: VideoItem?) {
        val coverIV = holder?.getView<ImageView>(R.id.cover_iv)
        // The default is a 9:16 portrait box, so 537 * 16/9 = 954.67, which truncates to 954.
        var height = (itemWidth * (16f / 9f)).toInt()
        // The item's ratio is used only when both dimensions are positive. For example, width 1000
        // and height 500 gives 537 * 0.5 = 268.
        if ((item?.height ?: 0) > 0 && (item?.width ?: 0) > 0) {
            height = (itemWidth * ((item?.height ?: 0) * 1f / (item?.width ?: 1))).toInt()
        }
        coverIV?.layoutParams?.height = height
        coverIV?.requestLayout()
        coverIV?.let {
            Glide.with(activity)
                .load(
                    item?.coverUrl
                )
                .placeholder(placeholderColors[Random().nextInt(placeholderColors.size)])
                .into(it)
        }
    }

    /**
     * A fresh page is copied into a new list and replaces the data, while any other page is
     * appended.
     */
    fun updateItems(items: List<VideoItem>, isFresh: Boolean) {
        if (isFresh) {
            val data = ArrayList<VideoItem>()
            data.addAll(items)
            setNewData(data)
        } else {
            addData(items)
        }
    }
}
