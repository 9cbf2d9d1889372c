/*
 * Progress dialog with a ring, a percent label and an optional message. The setters store values
 * in fields and update the views only when they are found. onCreate reapplies the stored values
 * after setting the layout, so calls made before the dialog is created still take effect.
 */
package com.ai.fly.base.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes

import com.ai.fly.base.R

import java.util.Locale

class CommonProgressDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    fun setProgress(progress: Int) {
        this.progress = progress

        findViewById<CircleProgressView?>(R.id.circleProgressView)?.let {
            // The percent maps to the ring's fraction: 45 gives 0.45 and the label "45%", and
            // Locale.US keeps the digits ASCII.
            it.setProgress(progress / 100F)
        }

        findViewById<TextView?>(R.id.progressTv)?.let {
            val str = String.format(Locale.US, "%d%%", progress)
            it.text = str
        }
    }

    fun getProgress(): Int = progress

    fun setMessage(@StringRes resId: Int) {
        setMessage(context.resources.getText(resId))
    }

    fun setMessage(message: CharSequence?) {
        this.message = message

        findViewById<TextView?>(R.id.messageTv)?.let {
            it.text = message
            // A null message hides the label instead of showing empty text.
            it.visibility = if (message == null) View.GONE else View.VISIBLE
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_progress_dialog)
        window?.run {
            decorView?.run {
                setBackgroundColor(Color.TRANSPARENT)
            }
        }
        setProgress(progress)
        setMessage(message)
    }

    private var progress: Int = 0
    private var message: CharSequence? = null
}
