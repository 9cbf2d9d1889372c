/*
 * A themed dialog with two buttons that reports taps as DialogInterface negative or positive
 * clicks to the one listener set through setBtnClickListener. Neither tap dismisses the dialog
 * here, so closing it is up to the listener.
 */
package com.yy.bi.videoeditor.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.yy.bi.videoeditor.common.R
import app.util.DensityUtil2
import kotlin.jvm.JvmOverloads

class WatchAdsDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.VideoEditorTheme_ProActionDialogTheme
) :
    Dialog(context, themeResId),
    View.OnClickListener {

    private var rootLl: View? = null
    private var negativeTv: View? = null
    private var positiveTv: TextView? = null

    private var btnClickListener: DialogInterface.OnClickListener? = null

    init {
        setContentView(R.layout.video_editor_dialog_watch_ads)
        rootLl = findViewById(R.id.rootLl)
        negativeTv = findViewById(R.id.negativeTv)
        positiveTv = findViewById(R.id.positiveTv)

        // The root is sized to 80% of the screen width, for example 864 px on a 1080 px screen,
        // and its height wraps its content.
        rootLl?.layoutParams = FrameLayout.LayoutParams((DensityUtil2.getScreenWidth()* 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        negativeTv?.setOnClickListener(this)
        positiveTv?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Views are matched by identity. If no listener has been set, a tap does nothing.
        when (v) {
            negativeTv -> {
                btnClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
            }
            positiveTv -> {
                btnClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
            }
        }
    }

    /**
     * 设置按钮点击事件
     */
    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        btnClickListener = listener
    }
}
