/*
 * Binds each Notification to a list row with a circular avatar, a picture with 3dp rounded
 * corners, a name, a text line and a relative post time. An adapter built with type 4 shows a
 * fixed text with a like icon in every row. Any other type shows the message in blue, followed by
 * the content.
 */
package com.ai.fly.user.message.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.filecache.RelativeTimeFormatter
import com.ai.fly.base.wup.VF.Notification
import com.ai.fly.user.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.common.resource.util.ResourceUtil
import app.util.DensityUtil2
import app.glide.ImageLoader2

class MessageAdapter(val type: Int) : BaseQuickAdapter<Notification, BaseViewHolder>(R.layout.message_adapter_item) {
    /**
     * Bounds are set once in init because setCompoundDrawables draws a drawable only within bounds
     * it already has.
     */
    private val likeIcon: Drawable = ResourceUtil.getDrawable(R.drawable.message_item_icon_like)

    init {
        likeIcon.setBounds(0, 0, likeIcon.intrinsicWidth, likeIcon.intrinsicHeight)
    }

    override fun convert(helper: BaseViewHolder, notification: Notification?) {
        helper.addOnClickListener(R.id.user_icon_iv)
        // Only the row at position 0 hides top_margin, and every other row shows it.
        helper.setGone(R.id.top_margin, helper.adapterPosition == 0)

        val userIcon = helper.getView<ImageView>(R.id.user_icon_iv)
        val momentCover = helper.getView<ImageView>(R.id.moment_cover_iv)
        val contentTv = helper.getView<TextView>(R.id.moment_content_tv)
        helper.setText(R.id.user_name_tv, notification?.sNickname)


        ImageLoader2.with(mContext).loadCircle(userIcon, notification?.sIconUrl)
        ImageLoader2.with(mContext).loadRounded(momentCover, notification?.sPicUrl, DensityUtil2.dip2px(3f))

        // Type 4 lists likes: fixed text with a like icon instead of the message
        if (type == 4) {
            contentTv?.setText(R.string.message_like_your_video)
            contentTv?.setCompoundDrawables(likeIcon, null, null, null)

        } else {
            setMessageText(contentTv, notification?.sMessage, notification?.sContent)
        }

        // iPostTime is taken as seconds and scaled to milliseconds, e.g. 1700000000 becomes
        // 1700000000000, and a null time leaves the text null.
        helper.setText(R.id.moment_time_tv, notification?.iPostTime?.times(1000L)?.let { RelativeTimeFormatter.formatRelativeTime(it) })
    }

    private fun setMessageText(contentTv: TextView?, message: String?, content: String?) {
        // A message that is null, empty or only spaces falls back to the content alone. Otherwise
        // message "Hi" and content "there" give "Hi there", with characters 0 to 2 styled.
        if (message != null && message.trim().isNotEmpty()) {
            val string = "$message $content"
            val ssb = SpannableString(string)
            ssb.setSpan(
                EmptyClickSpan(),
                0,
                message.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            contentTv?.text = ssb
            // LinkMovementMethod is what lets the span on the message receive touches.
            contentTv?.movementMethod = LinkMovementMethod.getInstance()
            contentTv?.setHintTextColor(Color.TRANSPARENT)
        } else {
            contentTv?.text = content
        }
    }

    class EmptyClickSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // Only styles the text; clicks do nothing
        }

        /**
         * super applies the default link colour and underline, and both are then replaced with a
         * fixed blue and no underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#3897EE")
            ds.isUnderlineText = false
        }

    }
}
