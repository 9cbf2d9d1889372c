/*
 * Shows a full-screen loading indicator, built on BaseDialogFragment2, with a spinning image and
 * an optional message. onCreateView inflates the layout through a JalveVan fragment inflater.
 * onViewCreated applies the window flags, looks up the image and title, and builds the rotation,
 * which onResume starts and onPause stops. showLoading and hide wrap the base show and dismiss and
 * notify loadingCallback. dismissCallback fires from onDismiss, or directly from hide when no
 * dialog exists yet.
 */
package app.widget

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.jalvevan.JalveVan
import com.yy.bi.videoeditor.common.R
import tv.athena.klog.api.KLog

class LoadingDialog2 : BaseDialogFragment2() {
    interface LoadingCallback {
        fun onShow()
        fun onDismiss()
    }

    interface DismissCallback {
        /**
         * the loading dialog had dismissed
         */
        fun onDismissed(dialog: LoadingDialog2)
    }

    companion object

    private var loadingImage: View? = null
    /**
     * Built in onViewCreated, which the fragment lifecycle runs before onResume starts it.
     */
    private lateinit var animation: Animation

    var contentView: View? = null
    var titleView: TextView? = null

    /**
     * Read only in configureWindow, so a change after the view is created takes effect only when
     * configureWindow runs again.
     */
    var cancelOnTouchOutside: Boolean = false
    /**
     * Keeps text passed to setMessage before titleView exists; onViewCreated copies it into the
     * view.
     */
    private var message: String = ""

    var loadingCallback: LoadingCallback? = null

    private var dismissCallback: DismissCallback? = null

    fun setDismissCallback(dismissCallback: DismissCallback?) {
        this.dismissCallback = dismissCallback
    }

    fun configureWindow() {
        // Hides the status bar and navigation bar; immersive sticky mode keeps them hidden after a
        // swipe reveals them.
        dialog?.window?.let {
            it.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            it.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }

        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    fun setMessage(msg: String) {
        message = msg
        titleView?.text = msg
    }

    fun showLoading(context: FragmentActivity, tag: String) {
        // Skips showing on an activity that is finishing or destroyed.
        if (context.isFinishing || context.isDestroyed) {
            return
        }
        try {
            // An empty tag falls back to "common_progress_loading".
            val _tag = if (TextUtils.isEmpty(tag)) "common_progress_loading" else tag
            show(context.supportFragmentManager, _tag)
            // The base show logs and returns without throwing when a guard stops it, so onShow is
            // called in those cases as well.
            loadingCallback?.onShow()
        } catch (e: Exception) {
            KLog.e("VeLoadingDialog", "loading dialog show failed:$e")
        }
    }

    fun hide() {
        try {
            // Stops the spin and notifies loadingCallback before the dialog is dismissed.
            this.loadingImage?.clearAnimation()
            this.loadingCallback?.onDismiss()
            // onDismiss invokes dismissCallback when dismiss() closes a dialog, shown or not.
            if (dialog == null) {
                dismissCallback?.onDismissed(this)
            }
            dismiss()
            KLog.i("VeLoadingDialog", "Loading Fragment dismiss! Hash: %d Tag:%s", this.hashCode(), this.tag)
        } catch (e: Exception) {
            KLog.e("VeLoadingDialog", "loading dialog hide failed", e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        contentView = JalveVan.getInstance().createFragmentInflater(this)
                .inflate(R.layout.video_editor_common_loading_dialog, container, false)
        return contentView
    }

    /**
     * Reports each completed dismissal to dismissCallback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.onDismissed(this)
    }

    override fun onPause() {
        super.onPause()
        loadingImage?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingImage?.startAnimation(animation)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.attributes?.let {
                // A dim amount of 0 leaves the screen behind the dialog undimmed.
                it.dimAmount = 0.0f
                window.attributes = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureWindow()
        loadingImage = contentView?.findViewById(R.id.ve_loading_img)
        titleView = contentView?.findViewById(R.id.ve_loading_title)
        titleView?.text = this.message
        // Rotates about the view's center from 0 to 359 degrees, one turn per 1500 ms at a
        // constant speed, repeating without end.
        animation = RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1500
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
