/*
 * Builds its content view in code during construction, with no layout resource, and lets the user
 * dismiss it with back or an outside tap.
 */
package com.bi.musicstore.music.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A small cancelable dialog showing an indeterminate spinner while the music store loads. */
class MSLoadingDialog(context: Context) : Dialog(context) {
    init {
        val root = FrameLayout(context)
        // 16 dp converted to pixels with the screen density and truncated; for example, density
        // 2.75 gives 44 px of padding on each side.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        root.setPadding(pad, pad, pad, pad)
        root.addView(ProgressBar(context).apply { isIndeterminate = true },
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(root)
        setCancelable(true)
    }
}
