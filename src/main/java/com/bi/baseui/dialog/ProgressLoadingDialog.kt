package com.bi.baseui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A small modal box with a spinner (or a bar) and a line of text, built with [Builder]. The
 * listener hears a back-press cancel and every dismissal.
 */
class ProgressLoadingDialog : DialogFragment() {

    interface DialogListener {
        fun onCancel()
        fun onDismiss()
    }

    class Builder {
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var text: String? = null
        private var indeterminate = true
        private var canceledOnTouchOutside = false
        private var cancelable = true

        /** Width in pixels. */
        fun width(width: Int) = apply { this.width = width }

        /** Height in pixels. */
        fun height(height: Int) = apply { this.height = height }

        fun text(text: String?) = apply { this.text = text }

        fun indeterminate(indeterminate: Boolean) = apply { this.indeterminate = indeterminate }

        fun canceledOnTouchOutside(canceled: Boolean) = apply { this.canceledOnTouchOutside = canceled }

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun build(): ProgressLoadingDialog {
            val dialog = ProgressLoadingDialog()
            dialog.arguments = Bundle().apply {
                putInt(KEY_WIDTH, width)
                putInt(KEY_HEIGHT, height)
                putString(KEY_TEXT, text)
                putBoolean(KEY_INDETERMINATE, indeterminate)
                putBoolean(KEY_OUTSIDE, canceledOnTouchOutside)
            }
            dialog.isCancelable = cancelable
            return dialog
        }
    }

    private var listener: DialogListener? = null
    private var progressBar: ProgressBar? = null
    private var textView: TextView? = null

    fun setDialogListener(listener: DialogListener?) {
        this.listener = listener
    }

    /** Sets the bar to this fraction (0..1); a spinner stays a spinner. */
    fun setProgress(fraction: Float) {
        progressBar?.let { if (!it.isIndeterminate) it.progress = (fraction * it.max).toInt() }
    }

    fun setText(text: String?) {
        arguments?.putString(KEY_TEXT, text)
        textView?.let {
            it.text = text
            it.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /** True while the dialog window is on screen. */
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val density = context.resources.displayMetrics.density
        val args = arguments ?: Bundle()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val pad = (12 * density).toInt()
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(Color.argb(0xCC, 0, 0, 0))
        }
        val indeterminate = args.getBoolean(KEY_INDETERMINATE, true)
        progressBar = if (indeterminate) {
            ProgressBar(context)
        } else {
            ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        }
        root.addView(progressBar)
        textView = TextView(context).apply {
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = args.getString(KEY_TEXT)
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        root.addView(textView)
        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(arguments?.getBoolean(KEY_OUTSIDE, false) == true)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val args = arguments ?: return
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(
                args.getInt(KEY_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT),
                args.getInt(KEY_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    /** Shows the dialog over the activity unless it is already added or the state is saved. */
    fun show(activity: FragmentActivity, tag: String?) {
        showIn(activity.supportFragmentManager, tag)
    }

    fun show(fragment: Fragment, tag: String?) {
        showIn(fragment.childFragmentManager, tag)
    }

    fun showDialog(activity: FragmentActivity, tag: String?) {
        show(activity, tag)
    }

    private fun showIn(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        if (isAdded || manager.isStateSaved) return
        show(manager, tag)
    }

    /** Dismisses the dialog if it is showing. */
    fun hide() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val KEY_WIDTH = "width"
        private const val KEY_HEIGHT = "height"
        private const val KEY_TEXT = "text"
        private const val KEY_INDETERMINATE = "indeterminate"
        private const val KEY_OUTSIDE = "outside"
    }
}
