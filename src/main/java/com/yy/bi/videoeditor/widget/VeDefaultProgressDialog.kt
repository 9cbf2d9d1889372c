/*
 * Implements ProgressDialog2 by forwarding each call to a plain AlertDialog built for the given
 * activity. The AlertDialog is created lazily on first use, so constructing this object does no
 * dialog work. Progress updates and string messages both write the dialog's message, so each one
 * replaces the other.
 */
package com.yy.bi.videoeditor.widget

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.jalvevan.ProgressDialog2
import app.jalvevan.ProgressDialogHelper
import tv.athena.util.RuntimeInfo

internal class VeDefaultProgressDialog(val activity: Activity) : ProgressDialog2 {
    val dialog: AlertDialog by lazy {
        AlertDialog.Builder(activity).create()
    }

    override fun dismiss() {
        dialog.dismiss()
    }

    override fun isShowing(): Boolean {
        return dialog.isShowing
    }

    override fun setCanceledOnTouchOutside(touchOutside: Boolean) {
        dialog.setCanceledOnTouchOutside(touchOutside)
    }

    override fun setMessage(@StringRes resId: Int) {
        // The string resource is resolved through the application context from RuntimeInfo, not
        // through the activity.
        dialog.setMessage(RuntimeInfo.getAppContext().getString(resId))
    }

    override fun setOnCancelListener(listener: View.OnClickListener) {
        dialog.setOnCancelListener(CancelListenerWrapper(listener))
    }

    override fun setProgress(progress: Int) {
        // Shows the percentage: 50 shows "50%".
        dialog.setMessage("$progress%")
    }

    override fun show() {
        dialog.show()
    }

    override fun setShowCloseBtnDelay(delayInSecond: Int) {
        ProgressDialogHelper.applyProgress(this, delayInSecond)
    }

    /**
     * Forwards dialog cancellation to a click listener.
     */
    class CancelListenerWrapper(private val listener: View.OnClickListener) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            // The view argument passed on is always null, so listeners given to
            // setOnCancelListener must not read it.
            listener.onClick(null)
        }
    }
}
