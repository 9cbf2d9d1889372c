/*
 * Moves an EditText's cursor to the end of its text when run.
 */
package com.yy.bi.videoeditor.ui

import android.view.View
import android.widget.EditText

/**
 * 将光标移到输入框文字末尾
 */
class SelectTextRunnable(private val view: View) : Runnable {

    override fun run() {
        (view as EditText).setSelection(view.text.length)
    }
}
