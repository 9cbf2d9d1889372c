/*
 * Shows a message with up to two text buttons, built from the vf_alert_dialog layout and stretched
 * to the full window width. Button views come from the layout's synthetic properties, so init sets
 * the content view before touching any of them. Both button clicks go through one onClick handler
 * to a stored DialogInterface listener, with the matching BUTTON_NEGATIVE or BUTTON_POSITIVE code.
 * The dialog does not dismiss itself, so a listener that wants it closed must call dismiss.
 * Builder collects the settings and applies them all at once in create.
 */
package com.ai.fly.biz.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.fly.R
import kotlinx.android.synthetic.main.vf_alert_dialog.*

class VFAlertDialog(context: Context) : Dialog(context, R.style.com_dialog),
    View.OnClickListener {
    // A null listener makes a tap on that button do nothing; the same holds for the positive
    // listener below.
    private var mPositiveClickListener: DialogInterface.OnClickListener? = null
    private var mNegativeClickListener: DialogInterface.OnClickListener? = null

    init {
        setContentView(R.layout.vf_alert_dialog)
        // The edited attributes are assigned back to the window, because that assignment is what
        // applies the new width.
        window?.let {
            val lp = it.attributes
            lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = lp
        }
        mBtnNegativeTv.setOnClickListener(this)
        mBtnPositiveTv.setOnClickListener(this)
    }

    fun setMessage(message: String?) {
        mMessageTv.text = message ?: ""
    }

    fun setNegativeButton(text: String?, listener: DialogInterface.OnClickListener?) {
        // A null text hides the button and the shared divider. A non-null text shows the button
        // but does not change the divider, so once either setter hides the divider it stays
        // hidden.
        if (text == null) {
            mBtnNegativeTv.visibility = View.GONE
            mBtnDivider.visibility = View.GONE
        } else {
            mBtnNegativeTv.visibility = View.VISIBLE
            mBtnNegativeTv.text = text
        }
        mNegativeClickListener = listener
    }

    fun setPositiveButton(text: String?, listener: DialogInterface.OnClickListener?) {
        if (text == null) {
            mBtnPositiveTv.visibility = View.GONE
            mBtnDivider.visibility = View.GONE
        } else {
            mBtnPositiveTv.visibility = View.VISIBLE
            mBtnPositiveTv.text = text
        }
        mPositiveClickListener = listener
    }

    // Views other than the two buttons are ignored.
    override fun onClick(v: View?) {
        when (v) {
            mBtnNegativeTv -> {
                mNegativeClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
            }
            mBtnPositiveTv -> {
                mPositiveClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
            }
        }
    }

    class Builder(private val context: Context) {

        private var message: String? = null
        private var cancelable: Boolean = true
        private var canceledOnTouchOutside: Boolean = true
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        /**
         * Settings are applied to a fresh dialog, so calling a setter after create does not change
         * that dialog. Texts left null hide their buttons, and by default the dialog can be
         * cancelled with back and by touching outside it.
         */
        fun create(): VFAlertDialog {
            return VFAlertDialog(context).apply {
                setCancelable(cancelable)
                setMessage(message)
                setCanceledOnTouchOutside(canceledOnTouchOutside)
                setNegativeButton(negativeText, negativeListener)
                setPositiveButton(positiveText, positiveListener)
            }
        }

        /**
         * Each setter returns Unit, so calls cannot be chained.
         */
        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
            this.canceledOnTouchOutside = canceledOnTouchOutside
        }

        fun setMessage(message: String?) {
            this.message = message
        }

        fun setNegativeText(negativeText: String?) {
            this.negativeText = negativeText
        }

        fun setNegativeListener(negativeClickListener: DialogInterface.OnClickListener?) {
            negativeListener = negativeClickListener
        }

        fun setPositiveText(positiveText: String?) {
            this.positiveText = positiveText
        }

        fun setPositiveListener(positiveListener: DialogInterface.OnClickListener?) {
            this.positiveListener = positiveListener
        }
    }

    companion object

}
