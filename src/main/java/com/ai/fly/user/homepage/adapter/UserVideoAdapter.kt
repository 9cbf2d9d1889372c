/*
 * Binds each MomentWrap to a grid cell: the cover image's height is forced to one fixed value
 * computed from the screen width, then the cover URL is loaded with a random placeholder colour.
 */
package com.ai.fly.user.homepage.adapter

import android.widget.ImageView
import app.filecache.PlaceholderColors
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.user.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.util.DensityUtil2
import app.glide.ImageLoader2

class UserVideoAdapter(
    from: String
) : BaseQuickAdapter<MomentWrap, BaseViewHolder>(R.layout.user_video_grid_item) {

    /**
     * Integer math divides by 3 before scaling by 168/119, e.g. a 1080px screen with 4dp = 12px
     * gives 1068 / 3 = 356, then 356 * 168 / 119 = 502.
     */
    private var itemHeight = (DensityUtil2.getScreenWidth() - DensityUtil2.dip2px(4f)) / 3 *168 / 119
    override fun convert(helper: BaseViewHolder, wrap: MomentWrap?) {
        val imgCover = helper?.getView<ImageView>(R.id.video_cover_iv)
        imgCover?.run {
            layoutParams?.apply {
                height = itemHeight
            }
        }
        ImageLoader2.with(mContext).load(imgCover, wrap?.tVideo?.sCoverUrl, PlaceholderColors.randomPlaceholderColor())
    }
}
