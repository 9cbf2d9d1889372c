/*
 * Reports overlay permission only when a test dialog shows and the system_alert_window app op is
 * allowed. Below API 23 the op check passes automatically, so the dialog alone decides. activity
 * must be set before hasPermission.
 */
package t.a.l.permission.dialog

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process

import androidx.fragment.app.FragmentActivity

internal class OverlayPermissionChecker : BaseDialogChecker() {

  lateinit var activity: FragmentActivity

  /**
   * Because && short-circuits, the app op is queried only after the dialog succeeds.
   */
  override fun hasPermission() = tryShowDialog(activity) && hasOverlayOp()

  fun hasOverlayOp(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
    val appOpsManager = getAppOpsManager()
    // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts as granted.
    return appOpsManager.checkOpNoThrow(
      "android:system_alert_window", Process.myUid(),
      activity.packageName
    ) == AppOpsManager.MODE_ALLOWED
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  fun getAppOpsManager(): AppOpsManager {
    return activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
  }

}
