/*
 * Shows a full-screen, transparent, undimmed dialog with a rotating indicator and an optional
 * message. showLoading attaches it through the activity's fragment manager. The lifecycle then
 * creates the view, finds its child views, loads the animation and runs it between onResume and
 * onPause. hide stops the animation and dismisses the dialog. The dismiss listener is told exactly
 * once, either directly or through onDismiss.
 */
package app.ui.loading

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.dialog.BaseDialogFragment2
import com.bi.baseui.R
import com.yy.mobile.util.log.MLog

class LoadingDialogFragment : BaseDialogFragment2() {
    private var rootView: View? = null
    private var indicatorView: View? = null
    private var titleView: TextView? = null

    /**
     * The message is kept so that text set before the view exists is applied in onViewCreated.
     */
    private var message: String = ""
    private var loadingCallback: LoadingCallback? = null
    private var dismissListener: DismissListener? = null
    private var cancelOnTouchOutside: Boolean = false

    /**
     * Initialised in onViewCreated. onResume comes after it in the lifecycle, so startAnimation
     * always sees a loaded animation.
     */
    private lateinit var anim: Animation



    fun setDismissListener(mDismissListener: DismissListener?) {
        dismissListener = mDismissListener
    }

    
    @Suppress("DEPRECATION")
    fun applyFullScreen() {
        // Nothing happens if the dialog has not been created yet. onViewCreated calls this again
        // once it has.
        dialog?.window?.run {
            // hide status bar
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // hide navigation bar
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
        // Nothing in this class assigns the field, so the dialog stays open when touched outside.
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    fun setMessage(content: String) {
        message = content
        titleView?.text = content

    }

    /**
     * 显示
     */
    fun showLoading(activity: FragmentActivity, tag: String) {
        // Showing a fragment on a finishing activity is pointless, so the call returns without
        // doing anything.
        if (activity.isFinishing) return
        try {
            // An empty tag is replaced by a fixed default, so the fragment manager always gets a
            // non-empty tag.
            var deadTag = tag;
            if (TextUtils.isEmpty(tag)) {
                deadTag = "common_progress_loading"
            }
            // show can throw, for example after the activity state has been saved. The catch logs
            // the error and skips onShow.
            this.show(activity.supportFragmentManager, deadTag)
            loadingCallback?.onShow()
        } catch (e: Exception) {
            MLog.error(TAG, "loading dialog show failed:$e")
        }
    }

    /**
     * 隐藏
     */
    fun hide() {
        try {
            indicatorView?.clearAnimation()
            loadingCallback?.onDismiss()

            // notify internal listener; once the dialog exists, dismiss() notifies it from onDismiss
            if (dialog == null) {
                dismissListener?.onDismissed(this@LoadingDialogFragment)
            }

            // do dismiss
            this.dismiss()
            MLog.info(TAG, "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(), tag)
        } catch (e: Exception) {
            MLog.error(TAG, "loading dialog hide failed:$e")
        }
    }

    /**
     * The window background is made transparent so that only the inflated layout is visible.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // make dialog transparent
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return inflater.inflate(R.layout.layout_ve_loading, container, false).also {
            rootView = it
        }
    }

    /**
     * This also runs when the user dismisses the dialog by other means, not only through hide.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // notify internal listener
        dismissListener?.onDismissed(this@LoadingDialogFragment)
    }

    override fun onPause() {
        super.onPause()
        // The rotation stops while the fragment is not in the foreground and restarts in onResume.
        indicatorView?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        // dialog visible
        indicatorView?.startAnimation(anim)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            attributes?.let {
                // A dim amount of 0 stops the screen behind the dialog from darkening. The
                // attributes are assigned back so the window picks up the change.
                it.dimAmount = 0.0f
                attributes = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        indicatorView = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)
        anim = AnimationUtils.loadAnimation(context, R.anim.view_rotation_self)
        anim.interpolator = LinearInterpolator()
        // The dialog exists by this point, so the full-screen flags can take effect.
        applyFullScreen()
        titleView?.text = this.message
    }

    interface LoadingCallback {
        fun onShow()

        fun onDismiss()
    }

    fun interface DismissListener {
        fun onDismissed(loadingDialog: LoadingDialogFragment)
    }

    companion object {
        private const val TAG = "BaseDialogFragment"
    }
}
