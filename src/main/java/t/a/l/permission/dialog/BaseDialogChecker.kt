/*
 * Tests overlay permission by really showing a system-type dialog, dismissing it at once, and
 * reporting the outcome through grant or deny callbacks. Subclasses decide through hasPermission,
 * which both ActivityDialogChecker and OverlayPermissionChecker base on tryShowDialog.
 */
package t.a.l.permission.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build

import app.log2.LogUtils
import common.util.lib.permission.request.BaseChecker
import common.util.lib.permission.request.Checker
import common.util.lib.permission.result.ResultNotifier

import tv.athena.util.R
import tv.athena.util.permissions.helper.PermissionHelper

internal abstract class BaseDialogChecker :
  BaseChecker<Unit>(),
  Checker,
  ResultNotifier {

  var tag: String? = null

  abstract fun hasPermission(): Boolean

  override fun notifyResult() {
    // The check runs 100 ms later on the main handler, and a null grant or deny callback means
    // nothing is called.
    PermissionHelper.MAIN_HANDLER.postDelayed({
      if (hasPermission()) {
        grantCallback()?.onResult(Unit)
      } else {
        denyCallback()?.onResult(Unit)
      }
    }, 100)
  }

  fun tryShowDialog(context: Context): Boolean {
    val dialog = Dialog(context, R.style.Permission_Dialog)
    // API 26 and later use overlay type 2038, while older releases use system alert type 2003.
    val dialogType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      2038 /*WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY*/
    } else {
      2003 /*WindowManager.LayoutParams.TYPE_SYSTEM_ALERT*/
    }
    dialog.window!!.setType(dialogType)

    return try {
      // If the window type is refused, show throws, and the error is logged before returning
      // false.
      dialog.show()
      true
    } catch (e: Exception) {
      LogUtils.error(tag ?: "BaseDialogChecker", "tryDisplayDialog ", e)
      false
    } finally {
      // Dismissing in finally keeps the probe dialog off screen whether show succeeded or not.
      if (dialog.isShowing)
        dialog.dismiss()
    }
  }
}
