/*
 * Grants when tryShowDialog can show an overlay dialog on activity; activity must be set first.
 */
package t.a.l.permission.dialog

import androidx.fragment.app.FragmentActivity

internal class ActivityDialogChecker : BaseDialogChecker() {

  lateinit var activity: FragmentActivity

  override fun hasPermission() = tryShowDialog(activity)
}
