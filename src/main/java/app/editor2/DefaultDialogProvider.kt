/*
 * Supplies progress handles backed by the platform ProgressDialog. Each handle creates its dialog
 * on the first show and reuses it afterwards, replacing the message and cancel listener on every
 * call.
 */
package app.editor2

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface

class DefaultDialogProvider : DialogProvider {

    override fun newProgressHandle(activity: Activity): DialogProvider.ProgressHandle {
        return ProgressDialogHolder(activity)
    }

    class ProgressDialogHolder(private val activity: Activity) : DialogProvider.ProgressHandle {
        private var dialog: ProgressDialog? = null

        /**
         * The indeterminate argument is not used by this implementation.
         */
        override fun show(message: String?, indeterminate: Int, cancelListener: DialogInterface.OnCancelListener?) {
            if (dialog == null) {
                dialog = ProgressDialog(activity)
            }
            dialog?.setMessage(message)
            dialog?.setOnCancelListener(cancelListener)
            dialog?.show()
        }

        override fun dismiss() {
            // Does nothing if show has never been called.
            dialog?.dismiss()
        }
    }
}
