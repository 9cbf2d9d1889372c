/*
 * Binds each MomentItem to a grid cell whose cover image is sized from the cell width and the
 * video's aspect ratio, then loads the cover URL. Items without a cover URL get the default image
 * at a fixed ratio, and any failure while binding hides the cell.
 */
package com.ai.fly.video.home.status;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ai.fly.video.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.glide.ImageLoader2;
import app.log.Logger;
import app.util.DensityUtil2;
import app.video.feed.MomentItem;

public class StatusVideoListAdapter extends BaseQuickAdapter<MomentItem, BaseViewHolder> {
    public Context context;
    public float itemWidth;

    public StatusVideoListAdapter(Context context) {
        super(R.layout.video_status_list_item);
        this.context = context;
        // Cell width is half of the screen width minus toPixels(2); if that difference is 1076 px,
        // each cell is 538 px wide.
        itemWidth = (DensityUtil2.getScreenWidth() - DensityUtil2.toPixels(2.0f)) / 2;
    }

    @Override
    public void convert(BaseViewHolder helper, MomentItem item) {
        ImageView imageView = helper.getView(R.id.cover_iv);
        //ratio 1.122
        int coverHeight = (int) (itemWidth * 1.122f);

        try {
            // Reset to visible first, because a recycled holder may have been hidden by an earlier
            // failed bind.
            helper.itemView.setVisibility(View.VISIBLE);
            if (item.moment != null && item.moment.tVideo != null && !TextUtils.isEmpty(item.moment.tVideo.sCoverUrl)) {

                int tempCoverHeight = item.moment.tVideo.iHeight;
                int tempCoverWidth = item.moment.tVideo.iWidth;

                // Real dimensions replace the default ratio: a 720x1280 video in a 540 px cell
                // gets 540*1280/720 = 960 px, while zero or negative sizes keep 540*1.122 = 605
                // px.
                if (tempCoverHeight > 0 && tempCoverWidth > 0) {
                    float ratio = tempCoverHeight * 1.0f / tempCoverWidth;
                    coverHeight = (int) (itemWidth * ratio);
                }

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = coverHeight;

                ImageLoader2.with(context)
                        .load(imageView, item.moment.tVideo.sCoverUrl,
                                R.drawable.video_default_cover_bg);
            } else {
                imageView.getLayoutParams().height = coverHeight;
                imageView.setImageResource(R.drawable.video_default_cover_bg);
            }
        } catch (Exception e) {
            // Any exception, such as a missing cover view or layout params, is logged and the cell
            // is hidden instead of failing the bind.
            Logger.error("StatusListAdapter", e);
            helper.itemView.setVisibility(View.GONE);
        }
    }
}
