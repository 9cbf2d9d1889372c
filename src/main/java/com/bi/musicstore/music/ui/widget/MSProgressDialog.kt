/*
 * Builds a vertical column in code: the message, a horizontal bar, then a percent label. The bar
 * and the label change only through setProgress, which keeps them in step and is also called once
 * at construction.
 */
package com.bi.musicstore.music.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes

/** A cancelable dialog with a message and a 0..100 progress bar (download, crop and upload progress). */
class MSProgressDialog(context: Context) : Dialog(context) {
    private val messageView = TextView(context)
    /**
     * The horizontal style attribute is needed because the default ProgressBar style is a spinner
     * that shows no progress value.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val percentView = TextView(context)

    init {
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad, pad, pad)
        // With a max of 100 the bar value reads directly as a percent, matching the clamp in
        // setProgress.
        progressBar.max = 100
        root.addView(messageView)
        root.addView(progressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        root.addView(percentView)
        setContentView(root)
        // Starts at 0 so the label reads 0% before the first update.
        setProgress(0)
    }

    /** A null or empty message hides the message line. */
    fun setMessage(message: String?) {
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setMessage(@StringRes resId: Int) {
        setMessage(context.getString(resId))
    }

    /** Progress in percent, clamped to 0..100. */
    fun setProgress(progress: Int) {
        // Out-of-range input is clamped: 130 shows 100% and -5 shows 0%.
        val p = progress.coerceIn(0, 100)
        progressBar.progress = p
        percentView.text = "$p%"
    }

    /**
     * Returns the clamped value stored in the bar, not the raw argument last passed in.
     */
    fun getProgress(): Int = progressBar.progress
}
