/*
 * Turns the right compound drawable of an edit text into a tap target. When a finger is lifted
 * over that drawable, onTouchEvent hands the event to the listener instead of to the text field.
 * Any other touch goes to the normal edit-text handling.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * A search box whose right-hand (end) compound drawable acts as a "smart icon": tapping it calls the
 * listener; the default listener clears the text.
 */
class EasyClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnSmartIconClickListener {
        fun onSmartIconClick(editText: EasyClearEditText)
    }

    private var smartIconClickListener: OnSmartIconClickListener? = null

    fun setSmartIconClickListener(listener: OnSmartIconClickListener?) {
        smartIconClickListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - icon.bounds.width()) {
            smartIconClickListener?.onSmartIconClick(this)
            // The lift is consumed even when no listener is set.
            return true
        }
        return super.onTouchEvent(event)
    }

    companion object {
        @JvmStatic
        fun getDefaultSmartIconClickListener(): OnSmartIconClickListener = object : OnSmartIconClickListener {
            override fun onSmartIconClick(editText: EasyClearEditText) {
                editText.setText("")
            }
        }
    }
}
