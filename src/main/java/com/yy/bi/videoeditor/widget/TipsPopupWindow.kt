/*
 * Displays a text tip above a view. One instance can be shown many times, because each call to
 * show sets the text, re-measures the content and then positions it.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import android.widget.TextView
import com.yy.bi.videoeditor.R

class TipsPopupWindow(context: Context) : PopupWindow(context) {

    private val tipsTextView: TextView

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.video_editor_popup_tips, null)
        setContentView(contentView)

        width = LayoutParams.WRAP_CONTENT
        height = LayoutParams.WRAP_CONTENT
        tipsTextView = contentView.findViewById(R.id.tips_text) as TextView

        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    fun show(view: View, text: String) {
        tipsTextView.text = text

        // The content is measured again on every call because the new text changes its width and
        // height.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val xPos = location[0]
        // Centres the tip on the anchor and puts its bottom on the anchor's top. For example, a
        // tip 200 wide over an 80-wide view at x=300 lands at 300 - (100 - 40) = 240.
        var x = xPos - (contentView.measuredWidth / 2 - view.width / 2)
        val y = location[1] - contentView.measuredHeight
        showAtLocation(view, Gravity.NO_GRAVITY, x, y)
    }
}
