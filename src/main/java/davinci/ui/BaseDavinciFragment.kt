/*
 * Shared base for fragments that show dialogs, a progress indicator and toasts through the dialog
 * factory held by DavinciProvider. Each helper first checks that the fragment is attached, meaning
 * activity or context is present, and does nothing otherwise. The progress handle is kept per
 * fragment instance, so showProgress and showProgressWithIcon update a single indicator that
 * hideProgressDialog later dismisses.
 */
package davinci.ui

import android.content.DialogInterface
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.editor2.DialogProvider
import com.dralavo.davinci.R

abstract class BaseDavinciFragment : Fragment() {

    /**
     * Stays null until a progress call runs while the fragment is attached and a dialog factory
     * exists; if creation yields null, the next progress call tries again.
     */
    private var progressDialog: DialogProvider.ProgressHandle? = null

    fun showDialog(title: String? = null,
                   message: String? = null,
                   positiveText: String,
                   positiveListener: (dialog: DialogInterface, which: Int) -> Unit,
                   negativeText: String? = null,
                   negativeListener: ((dialog: DialogInterface, which: Int) -> Unit)? = null,
                   cancelListener: DialogInterface.OnCancelListener? = null) {

        // No dialog appears when the fragment is detached or when no factory is configured.
        activity?.let {
            DavinciProvider.dialogFactory?.showDialog(it, title, message, positiveText, positiveListener,
                    negativeText, negativeListener, cancelListener)
        }

    }

    fun showProgress(msg: String) {
        showProgressWithIcon(msg, R.drawable.davinci_make_segment_progress)
    }

    fun showProgressWithIcon(msg: String, @DrawableRes icon: Int) {
        activity?.let {

            // The progress handle is created lazily and reused for later calls
            if (progressDialog == null) {
                progressDialog = DavinciProvider.dialogFactory?.newProgressHandle(it)
            }

            progressDialog?.show(msg, icon)
        }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    fun showToast(@StringRes resId: Int, vararg formatArgs: Any) {
        context?.apply {
            Toast.makeText(this, this.getString(resId, *formatArgs), Toast.LENGTH_SHORT).show()
        }
    }

}
