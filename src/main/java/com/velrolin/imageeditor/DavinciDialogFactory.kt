/*
 * Gives the editor's DialogProvider progress handles backed by VFlyDainciProgressDialog, and
 * passes plain dialogs on to the provider's own showDialog.
 */
package com.velrolin.imageeditor

import android.app.Activity
import android.content.DialogInterface
import app.editor2.DialogProvider

class DavinciDialogFactory : DialogProvider {

    override fun newProgressHandle(activity: Activity): DialogProvider.ProgressHandle {
        return InnerDialog(activity)
    }

    class InnerDialog(context: Activity): VFlyDainciProgressDialog(context), DialogProvider.ProgressHandle {
        override fun dismiss() {
            // Names VFlyDainciProgressDialog as the super type so that its dismiss runs. That
            // dismiss does nothing when the host activity is gone and otherwise releases the
            // animation.
            super<VFlyDainciProgressDialog>.dismiss()
        }

        override fun show(message: String?, resId: Int, cancelListener: DialogInterface.OnCancelListener?) {
            setMessage(message)
            setImageResource(resId)
            // Size is in dp and the dialog multiplies it by screen density, so at density 2 the
            // image is 270 by 160 pixels.
            setImageLayoutParams(135, 80)
            setOnCancelListener(cancelListener)
            super.show()
        }
    }

    override fun showDialog(
        activity: Activity,
        title: String?,
        message: String?,
        positiveText: String,
        positiveListener: (DialogInterface, Int) -> Unit,
        negativeButton: String?,
        onNegativeSelected: ((DialogInterface, Int) -> Unit)?,
        onCancelListener: DialogInterface.OnCancelListener?
    ) {
        super.showDialog(
            activity,
            title,
            message,
            positiveText,
            positiveListener,
            negativeButton,
            onNegativeSelected,
            onCancelListener
        )
    }

}
