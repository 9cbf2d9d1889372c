/*
 * A small popup with crop and replace actions that is shown centred above an anchor view and
 * passes a caller-supplied tag back to the listener. The init block inflates and measures the
 * content once, so show() can use its measured size to place the popup. Every standard show method
 * is overridden to throw after showing, which leaves show() as the only supported entry point.
 */
package com.ai.material.videoeditor3.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R

class ImagePopupWindow(context: Context?) : PopupWindow(context) {

    /**
     * 点击事件监听
     */
    var onClickListener: ActionListener? = null
    /**
     * Holds the value from the last show() call; both actions pass it to the listener unchanged.
     */
    var tag:Any? = null

    init {
        val rootView = JalveVan.getInstance().createInflater(context).inflate(R.layout.video_editor_3_img_pop_window, null)
        contentView = rootView

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        isOutsideTouchable = true

        // A transparent background drawable is set so that outside touches dismiss the popup when
        // isOutsideTouchable is true.
        setBackgroundDrawable(ColorDrawable(0x00000000))

        rootView.findViewById<View>(R.id.pop_window_crop).setOnClickListener {
            onClickListener?.onCrop(tag)
            dismiss()
        }
        rootView.findViewById<View>(R.id.pop_window_replace).setOnClickListener {
            onClickListener?.onReplace(tag)
            dismiss()
        }
        // The content is measured with unspecified specs, so show() can read the measured width
        // and height before the popup is ever shown.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
    }

    /**
     * 在点击位置中间显示
     */
    fun show(anchorView:View,tag: Any?= null){
        this.tag = tag
        val popupWindowView = contentView
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // For example, with an anchor at x=300 and width 100 and a popup 200 wide, x = 300 - (100
        // - 50) = 250, which centres the popup on the anchor; y puts its bottom edge on the
        // anchor's top edge.
        super.showAtLocation(
            anchorView, Gravity.NO_GRAVITY,
            location[0] - (popupWindowView.measuredWidth / 2 - anchorView.width / 2), location[1] - popupWindowView.measuredHeight
        )
    }

    /**
     * 点击事件接口
     */
    interface ActionListener {
        fun onCrop(tag: Any?)
        fun onReplace(tag: Any?)
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        // The window is shown first and then the exception is thrown; show() avoids this by
        // calling the superclass method directly.
        throw Exception("使用 show() 方法替换")
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        throw Exception("使用 show() 方法替换")
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        throw Exception("使用 show() 方法替换")
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        throw Exception("使用 show() 方法替换")
    }

}
