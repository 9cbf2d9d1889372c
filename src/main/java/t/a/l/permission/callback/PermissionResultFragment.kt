/*
 * Keeps callbacks keyed by request code and routes the system's activity and permission results to
 * them. A ResultNotifier stored under a code is told that a result arrived, and a RequestListener
 * receives the raw permissions and grant arrays. Each code's entry is removed after its result,
 * matched or not, so an entry fires at most once.
 */
package t.a.l.permission.callback

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.SparseArray

import androidx.fragment.app.Fragment

import common.util.lib.permission.request.RequestListener
import common.util.lib.permission.result.ResultNotifier

class PermissionResultFragment : Fragment() {

  var pendingCallbacks = SparseArray<Any>()

  class PendingHolder

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Retaining the instance keeps pendingCallbacks across configuration changes.
    retainInstance = true
  }

  /**
   * resultCode and data are not passed on, so the notifier must re-check state itself, as
   * BaseDialogChecker does.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (val callback = pendingCallbacks[requestCode]) {

      is ResultNotifier -> callback.notifyResult()
    }
    pendingCallbacks.remove(requestCode)
  }

  @TargetApi(Build.VERSION_CODES.M)
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    when (val callback = pendingCallbacks[requestCode]) {

      is RequestListener -> callback.onRequestResult(permissions, grantResults)
    }
    pendingCallbacks.remove(requestCode)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
