/*
 * An edit text that catches the back key before the input method does. On the back key's down
 * action it passes itself to the listener set through setKeyPressedListener. Other keys return
 * false and pass through.
 */
package com.bi.minivideo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import app.ui.dialog3.EditTextCallback

/**
 *  带有：返回按钮能感知到的输入框
 */
class KeyListenerEditText : AppCompatEditText {
    private var mListener: EditTextCallback? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != mListener && event.action == KeyEvent.ACTION_DOWN) {
                mListener!!.onEditTextReady(this)
            }
            // The back key is consumed on both down and up, even with no listener set, so the
            // input method never sees it.
            return true
        }
        return false
    }

    //设置按钮按下监听事件
    fun setKeyPressedListener(listener: EditTextCallback) {
        mListener = listener
    }
}
