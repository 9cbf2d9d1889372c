/*
 * Dialog click handler forwarding any button press to PermissionDelegate with the activity, which
 * must be assigned first.
 */
package app.dialog2

import android.app.Activity
import android.content.DialogInterface
import com.ui.PermissionDelegate

class PermissionDialogListener : DialogInterface.OnClickListener {

    lateinit var activity: Activity

    override fun onClick(dialog: DialogInterface?, which: Int) {
        PermissionDelegate.onPermissionDialogClick(activity)
    }
}
