/*
 * Passes a click to onNoDoubleClick only when over 800 ms of elapsed realtime separate it from the
 * last passed click.
 */
package com.bi.musicstore.music.utils

import android.os.SystemClock
import android.view.View

abstract class NoDoubleClickListener : View.OnClickListener {
    private var lastClickTime: Long  = 0


    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime > 800) {
            lastClickTime = SystemClock.elapsedRealtime()
            onNoDoubleClick(v)
        }
    }

    open fun onNoDoubleClick(v: View) {}
}
