/*
 * Shows a centred, dimmed retry prompt whose title, button text and callbacks are stored by
 * showDialog or showDialogWithDismiss before the fragment is committed. The stored values are
 * applied to the layout in onViewCreated. Those calls set isCancelable to false, so the key
 * listener handles back itself. Retry runs the callback only while the network is available and
 * otherwise shows a toast. Every dismissal runs the optional dismiss callback. The entry animation
 * is used only on the first onStart.
 */
package app.ui.loading

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import tv.athena.util.NetworkUtils
import com.bi.baseui.R
import app.util.permission.ToastUtil
import tv.athena.util.RuntimeInfo

class RetryDialog : DialogFragment() {
    private var animationPlayed = false
    private var retryRunnable: Runnable? = null
    private var dismissRunnable: Runnable? = null
    private var retryClicked = false
    private var title = ""
    private var buttonText = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setGravity(Gravity.CENTER)
            // A transparent background lets the layout draw its own shape, and the title feature
            // is requested before DialogFragment sets the content, as Window requires.
            setBackgroundDrawable(ColorDrawable(0))
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        // Because isCancelable is false, back would not close the dialog, so this listener acts on
        // the back key's ACTION_UP. It clears itself to avoid a second dismissal and returns true
        // to consume the event.
        dialog.setOnKeyListener { di, i, event ->
            if (i == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                dialog.setOnKeyListener(null)
                dismissAllowingStateLoss()
                true
            } else
                false
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_retry, container, false)
    }


    override fun dismiss() {
        // Dismisses only when the host activity is at least STARTED; otherwise the call does
        // nothing. The close and retry buttons go through here, while the back key uses
        // dismissAllowingStateLoss and skips this check.
        if (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true) {
            super.dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Wraps the window around the layout and sets 70% dim. The attributes are assigned
                // back so the window applies the new dimAmount.
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.attributes?.apply {
                    dimAmount = 0.7f
                    window.attributes = this
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

    }

    private fun bindViews(view: View) {
        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        // title and buttonText must already be set by a show method, because this runs only after
        // the commit creates the view.
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.btn_text)
            .apply {
                text = buttonText
            }
            .setOnClickListener {
                if (NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                    // The retry callback runs before the dialog is dismissed.
                    retryRunnable?.run()
                    retryClicked = true
                    dismiss()
                } else {
                    ToastUtil.showToast(R.string.no_net)
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the retry callback is cleared; dismissRunnable still runs on later dismissals.
        retryRunnable = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way the dialog closes: close button, retry or back key.
        dismissRunnable?.run()
    }

    override fun onStart() {
        super.onStart()
        // Later starts, such as returning from the background, switch to an exit-only animation so
        // the entrance does not replay.
        if (!animationPlayed) {
            animationPlayed = true
            dialog?.window?.setWindowAnimations(R.style.DialogAnimation)
        } else {
            dialog?.window?.setWindowAnimations(R.style.DialogAnimationOnlyExit)
        }
    }

    fun showDialogWithDismiss(
        fragmentManager: FragmentManager,
        clickRunnable: Runnable,
        dismissRunnable: Runnable?,
        title: String,
        btnText: String,
        sDefaultRetryTime: Int,
        sDefaultRetryInterval: Int,
        sDefaultRefreshInterval: Long,
        templateId: String
    ) {
        this.retryRunnable = clickRunnable
        this.dismissRunnable = dismissRunnable
        this.title = title
        this.buttonText = btnText
        // Any exception from show is swallowed, so the caller gets no signal when showing fails.
        isCancelable = false
        try {
            show(fragmentManager, TAG)
        } catch (e: Exception) {
        }
    }

    fun showDialog(
        fragmentManager: FragmentManager,
        clickRunnable: Runnable,
        title: String,
        btnText: String,
        sDefaultRetryTime: Int,
        sDefaultRetryInterval: Int,
        sDefaultRefreshInterval: Long,
        templateId: String
    ) {
        // Unlike showDialogWithDismiss, this leaves dismissRunnable unchanged, which is null on a
        // fresh instance.
        this.retryRunnable = clickRunnable
        this.title = title
        this.buttonText = btnText
        isCancelable = false
        try {
            show(fragmentManager, TAG)
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Used as the fragment tag passed to show.
         */
        const val TAG = "RetryDialog"
    }
}
