/*
 * Defines how the editor shows dialogs. showDialog has a default AlertDialog implementation, while
 * implementers must supply newProgressHandle to create a progress handle that is shown and
 * dismissed.
 */
package app.editor2

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

interface DialogProvider {

    fun showDialog(
        activity: Activity,
        title: String? = null,
        msg: String? = null,
        positiveText: String,
        positiveListener: (DialogInterface, Int) -> Unit,
        negativeText: String? = null,
        negative: ((DialogInterface, Int) -> Unit)? = null,
        cancelListener: DialogInterface.OnCancelListener? = null
    ) {
        // A finishing activity gets no dialog at all.
        if (activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(msg)
        builder.setPositiveButton(positiveText, ClickListenerAdapter(positiveListener))
        title?.let { builder.setTitle(title) }
        // The negative button is added only when negativeText is given, and its listener may still
        // be null.
        negativeText?.let { builder.setNegativeButton(negativeText, negative?.let { ClickListenerAdapter(it) }) }
        cancelListener?.let { builder.setOnCancelListener(cancelListener) }
        // Any exception thrown by show is swallowed, so a failure leaves no dialog on screen and
        // nothing reported.
        try {
            builder.create().show()
        } catch (e: Exception) {
        }
    }

    fun newProgressHandle(activity: Activity): ProgressHandle

    interface ProgressHandle {
        fun show(message: String?, indeterminate: Int, cancelListener: DialogInterface.OnCancelListener? = null)
        fun dismiss()
    }
}
