/*
 * Shows a single tappable bubble centred above an anchor view as soon as it is constructed. A tap
 * anywhere on its root reports onRootClick to clickListener, if one is set, and then dismisses the
 * window.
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
import com.yy.bi.videoeditor.R
import app.util.DensityUtil2

class RecordPopWindow(context: Context?, v: View) : PopupWindow(context) {

    var clickListener: RecordClickListener? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.video_editor_record_pop_window, null, false)
        setContentView(contentView)

        width = LayoutParams.WRAP_CONTENT
        height = LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val root = contentView.findViewById<View>(R.id.pop_window_root)
        root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickListener?.onRootClick()
                dismiss()
            }
        })

        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val xPos = location[0]
        val yPos = location[1]
        // x centres the popup on the anchor: a popup 120 wide over an anchor at x=50 that is 40
        // wide gives 50 - (60 - 20) = 10. y leaves a gap of DensityUtil2.dp2px(6f) pixels between
        // the popup's bottom and the anchor's top.
        showAtLocation(
            v,
            Gravity.NO_GRAVITY,
            xPos - (contentView.measuredWidth / 2 - v.width / 2),
            yPos - contentView.measuredHeight - DensityUtil2.dp2px(6f)
        )


    }

    interface RecordClickListener {
        fun onRootClick()
    }
}
