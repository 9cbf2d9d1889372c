/*
 * Binds each comment row in the list: it loads the avatar, reports avatar taps through the
 * adapter's child-click events, shows the nickname and a relative post time, and fills the comment
 * text. When a comment has a parent comment, the text gets a colored reply prefix in front of the
 * content.
 */
package com.ai.fly.video.comment;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.ai.fly.base.wup.VF.CommentWrap;
import com.ai.fly.video.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.filecache.RelativeTimeFormatter;
import app.glide.ImageLoader2;

public class VideoCommentListAdapter extends BaseQuickAdapter<CommentWrap, BaseViewHolder> {
    public Activity activity;
    public VideoCommentListAdapter(Activity activity) {
        super(R.layout.comment_list_item);
        this.activity = activity;
    }

    public void convert(BaseViewHolder helper, CommentWrap item){
        //设置头像
        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        ImageLoader2.with(activity).load(ivAvatar,item.sIconUrl);
        // Taps on the avatar go to the adapter's item-child click listener rather than being
        // handled here.
        helper.addOnClickListener(R.id.iv_avatar);

        helper.setText(R.id.tv_nickname, item.sNickname);
        // iPostTime is in seconds; casting to long before multiplying avoids int overflow, e.g.
        // 1,700,000,000 × 1000 exceeds Integer.MAX_VALUE.
        helper.setText(R.id.tv_time, RelativeTimeFormatter.INSTANCE.formatRelativeTime( (long)item.iPostTime * 1000));
        // Only a parent id above zero counts as a reply; zero or negative shows the plain content.
        if (item.lParentCommId>0) {
            String reply = helper.itemView.getContext().getString(R.string.comment_reply_placeholder, item.sReplyToNickname)+":";
            String comment = reply + item.sContent;
            SpannableStringBuilder builder = new SpannableStringBuilder(comment);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(helper.itemView.getContext().getResources().getColor(R.color.comment_reply));
            // The span covers indices 0 to reply.length()-1, so only the prefix and its colon are
            // colored; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
            builder.setSpan(blueSpan, 0, reply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.tv_comment, builder);
        } else {
            helper.setText(R.id.tv_comment, item.sContent);
        }
    }

}
