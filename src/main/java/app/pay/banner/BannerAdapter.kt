/*
 * Supplies the banner pager's pages for a list of Video items, each inflated from
 * pay_banner_layout. On bind, a page that is a BannerVideoView gets a new ImageView laid over it,
 * filling its parent, centred and centre-cropped. The Video's cover is loaded into that ImageView
 * through ImageLoader2, with black as the placeholder.
 */
package app.pay.banner

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import app.glide.ImageLoader2
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.banner.BannerVideoView
import com.ai.fly.pay.inapp.banner.Video
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BannerAdapter(val context: Context?) : BaseBannerAdapter<Video>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.pay_banner_layout
    }

    override fun onBind(holder: BaseViewHolder<Video>?, data: Video?, position: Int, pageSize: Int) {
        val itemView = holder?.itemView
        // Only BannerVideoView pages get a cover view; any other view type is left as inflated.
        if (itemView is BannerVideoView) {
            itemView.addCoverView(createCoverView(data?.cover))
        }
    }

    private fun createCoverView(cover: String?): ImageView {
        val imageView = ImageView(context).apply {
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            this.layoutParams = layoutParams
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // A null cover still adds the ImageView, but nothing is loaded into it, so it stays empty.
        cover?.let { coverUrl ->
            // set cover
            ImageLoader2.with(context).load(imageView, coverUrl, R.color.black)
        }
        return imageView
    }
}
