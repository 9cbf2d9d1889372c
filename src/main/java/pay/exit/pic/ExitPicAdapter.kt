/*
 * Binds Pic items to rows of the exit dialog's picture list, each row showing a cover image and a
 * title.
 */
package pay.exit.pic

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.widget.Pic
import common.adapter.BaseRecyclerAdapter
import common.adapter.BaseViewHolder
import app.glide.ImageLoader2

class ExitPicAdapter(val context: Context?) : BaseRecyclerAdapter<Pic>() {

    override fun bindView(holder: BaseViewHolder<Pic>?, pic: Pic?, position: Int, totalCount: Int) {
        // Loads the cover into coverIv with a default placeholder drawable; with a null holder or
        // pic, a null view or URL is passed on.
        ImageLoader2.with(context).load<ImageView>(holder?.getView(R.id.coverIv) as ImageView?, pic?.cover, R.drawable.default_cover_bg_no_corner)
        (holder?.getView(R.id.titleTv) as TextView?)?.text = pic?.title
    }

    /**
     * Every view type uses the same item layout.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.pay_exit_dialog_pic_item
    }
}
