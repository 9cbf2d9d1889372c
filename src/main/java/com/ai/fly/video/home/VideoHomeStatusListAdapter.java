/*
 * Binds MomentItem entries to status-list rows. Each row gets a square cover of coverSize, a
 * trailing spacer of extraWidth, a cover image or the default background, and two flag icons. Any
 * exception while binding hides that row instead of failing the list.
 */
package com.ai.fly.video.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.video.feed.MomentItem;
import app.glide.ImageLoader2;
import app.log.Logger2;

import com.ai.fly.video.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 视频状态列表的适配器
 */
public class VideoHomeStatusListAdapter extends BaseQuickAdapter<MomentItem, BaseViewHolder> {

    public Context context;
    public int coverSize;
    public int extraWidth;

    public VideoHomeStatusListAdapter(Context context, int coverSize, int extraWidth) {
        super(R.layout.video_home_status_list_item);
        this.context = context;
        this.coverSize = coverSize;
        this.extraWidth = extraWidth;
    }

    @Override
    public void convert(BaseViewHolder helper, MomentItem item) {
        // Child 0 is the cover box and child 1 the spacer; both are resized on every bind because
        // holders are recycled.
        ViewGroup group = (ViewGroup) helper.itemView;

        // 修改宽度
        group.getChildAt(0).getLayoutParams().width = coverSize;
        group.getChildAt(0).getLayoutParams().height = coverSize;
        // With exactly five items, the fifth row (position 4) gets a zero-width spacer; every
        // other row keeps extraWidth.
        if (getItemCount() == 5 && helper.getAdapterPosition() == 4) {
            group.getChildAt(1).getLayoutParams().width = 0;
        } else {
            group.getChildAt(1).getLayoutParams().width = extraWidth;
        }

        ImageView coverIv = helper.getView(R.id.cover_iv);
        try {
            helper.itemView.setVisibility(View.VISIBLE);
            if (item.moment != null && item.moment.tVideo != null && !TextUtils.isEmpty(item.moment.tVideo.sCoverUrl)) {
                ImageLoader2.with(context).load(coverIv, item.moment.tVideo.sCoverUrl);
            } else {
                coverIv.setImageResource(R.drawable.video_default_cover_bg);
            }

            // The new flag follows selected, and the download flag is shown only when the item is
            // not pinned.
            helper.setVisible(R.id.status_new_flag, item.selected);
            helper.setVisible(R.id.status_download_flag, !item.pinned);
        } catch (Exception e) {
            Logger2.d("StatusListAdapter", e);
            helper.itemView.setVisibility(View.GONE);
        }
        // 添加Item的点击事件
        helper.addOnClickListener(R.id.item_layout);
    }

}
