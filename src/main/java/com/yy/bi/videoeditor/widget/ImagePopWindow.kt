/*
 * Pops a wrap-content menu with crop and replace buttons just above an anchor view and shows it
 * from the constructor. Each button calls clickListener and then dismisses the window. A tap made
 * before the listener is assigned only dismisses the window.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import com.yy.bi.videoeditor.R
import app.jalvevan.JalveVan

class ImagePopWindow(context: Context?, v: View) : PopupWindow(context) {

    var clickListener: ImageClickListener? = null

    init {
        val contentView = JalveVan.getInstance()
            .createInflater(context)
            .inflate(R.layout.video_editor_img_pop_window, null, false)
        setContentView(contentView)

        width = LayoutParams.WRAP_CONTENT
        height = LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val text = contentView.findViewById<View>(R.id.pop_window_crop)
        val replace = contentView.findViewById<View>(R.id.pop_window_replace)
        text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickListener?.onCropClick()
                dismiss()
            }
        })
        replace.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickListener?.onReplaceClick()
                dismiss()
            }
        })
        // UNSPECIFIED specs give the layout its natural size, which the position below needs
        // before the window has ever been shown.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val xPos = location[0]
        val yPos = location[1]
        //为了显示在正中央
        showAtLocation(v, Gravity.NO_GRAVITY, xPos - (contentView.measuredWidth / 2 - v.width / 2), yPos - contentView.measuredHeight)


    }

    interface ImageClickListener {
        fun onReplaceClick()
        fun onCropClick()
    }
}
