/*
 * Base fragment adding a LoadingOverlay loading view, one reusable progress dialog and a retry
 * dialog. Both dialog helpers do nothing when the fragment has no Activity or the Activity is
 * below STARTED. The progress dialog is dismissed and dropped in onDestroyView so it does not
 * outlive the view.
 */
package app.base.ui2

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import com.ai.fly.base.R
import com.ai.fly.common.permission.PermissionBaseFragment
import app.base.ui.LoadingView
import ui.loading.LoadingOverlay

abstract class BaseFragment2 : PermissionBaseFragment(){

    override fun createLoadingView(): LoadingView {
        // requireActivity throws IllegalStateException when the fragment is detached.
        return LoadingOverlay(requireActivity())
    }

    /**
     * One dialog per fragment, built on the first show and reused afterwards with the new message
     * and listener.
     */
    private var progressDialog: ProgressDialog? = null

    fun showProgressDialog(text: String, onCancelLister: DialogInterface.OnCancelListener?) {
        getActivity()?.let { activity ->
            if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // let is inline, so this return leaves showProgressDialog itself.
                return
            }
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity).apply {
                    setMessage(text)
                    // Touches outside cannot cancel it, but the back key still can, and that calls
                    // onCancelLister.
                    setCanceledOnTouchOutside(false)
                    setOnCancelListener(onCancelLister)
                    show()
                }
            } else {
                // The outside-touch setting was applied at creation and carries over, so only the
                // message and listener are replaced here.
                progressDialog?.apply {
                    setMessage(text)
                    setOnCancelListener(onCancelLister)
                    show()
                }
            }
        }
    }

    fun hideProgressDialog() {
        // Safe calls make this a no-op when no dialog was ever shown.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    override fun onDestroyView() {
        hideProgressDialog()
        // Clearing the field makes the next show after the view is recreated build a new dialog on
        // the current Activity.
        progressDialog = null
        super.onDestroyView()
    }

    fun showRetryDialog(message: String,
                        onPositive : DialogInterface.OnClickListener?,
                        onNegative : DialogInterface.OnClickListener?) {
        getActivity()?.let { activity ->
            if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return
            }
            // The dialog is not kept in a field, so onDestroyView does not dismiss it. With
            // setCancelable(false), only the cancel or retry button closes it.
            AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, onNegative)
                    .setPositiveButton(R.string.retry, onPositive)
                    .setCancelable(false)
                    .show()
        }
    }
}
