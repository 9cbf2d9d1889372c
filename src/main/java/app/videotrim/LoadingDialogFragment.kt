/*
 * Shows a full-screen, transparent, undimmed loading dialog with a rotating image and a title.
 * showLoading goes through the overridden show, which drops the call while an earlier show is
 * still creating, skips saved or destroyed managers, and re-shows or removes an already added
 * instance. The creating and showing flags are set after a successful show and cleared by view
 * creation, teardown and dismissal.
 */
package app.videotrim

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dralavo.videocropper.R
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class LoadingDialogFragment : DialogFragment() {

    protected var rootView: View? = null
    protected var loadingView: View? = null
    protected var titleView: TextView? = null
    /**
     * Assigned in onViewCreated; onResume reads it only through loadingView?., which is set in
     * that same onViewCreated call.
     */
    protected lateinit var anim: Animation
    /**
     * Set once super.show returns and cleared when the view is created; meanwhile show returns
     * early instead of queuing a second show.
     */
    protected var creating = false
    protected var showing = false
    /**
     * Read by configureDialog from onViewCreated, so set it before the dialog is shown.
     */
    var cancelOnTouchOutside = false
    var showCallback: LoadingCallback? = null
    var title: String = ""
    var closeListener: OnCloseListener? = null

    /**
     * The guard branches in show return without throwing, so onShown also runs when nothing was
     * shown; an exception skips it and is only logged.
     */
    fun showLoading(activity: FragmentActivity, tag: String) {
        if (activity.isFinishing) {
            return
        }
        try {
            val tagL = if (TextUtils.isEmpty(tag)) "common_progress_loading" else tag
            show(activity.supportFragmentManager, tagL)
            showCallback?.onShown()
        } catch (e: Exception) {
            tv.athena.klog.api.KLog.e(TAG, "loading dialog show failed:$e")
        }
    }

    /**
     * Delegates to dismissAllowingStateLoss so dismissing after state is saved does not throw;
     * showing is cleared first, even if the call fails.
     */
    public override fun dismiss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            tv.athena.klog.api.KLog.i(TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    public override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            tv.athena.klog.api.KLog.i(TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    /**
     * Stops the rotation and sends showCallback.onDismiss before dismissing; any Exception is
     * logged rather than thrown.
     */
    fun hide() {
        try {
            loadingView?.clearAnimation()
            showCallback?.onDismiss()
            // closeListener runs here only when there is no dialog; otherwise onDismiss runs it.
            if (dialog == null) {
                closeListener?.onClosed(this)
            }
            dismiss()
            tv.athena.klog.api.KLog.i(TAG, "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(), tag)
        } catch (e: Exception) {
            tv.athena.klog.api.KLog.e(TAG,"loading dialog hide failed:$e")
        }
    }

    fun isShowing(): Boolean {
        return showing
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        tv.athena.klog.api.KLog.d(TAG, "onAttach! ")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // View creation means the show transaction ran, so the creating guard in show is released.
        creating = false

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView = inflater.inflate(R.layout.vc_fragment_loading, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing both flags lets this instance be shown again and makes isShowing report false.
        creating = false
        showing = false
        tv.athena.klog.api.KLog.i(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        tv.athena.klog.api.KLog.i(TAG, "onDetach! ")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dialog dismissal, including back press; hide skips its own call when a
        // dialog exists, so the listener runs once.
        closeListener?.onClosed(this)
    }

    override fun onPause() {
        super.onPause()
        loadingView?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingView?.startAnimation(anim)
    }

    override fun onStart() {
        super.onStart()
        // A dimAmount of 0 removes the darkening behind the dialog; assigning the attributes back
        // makes the window apply it.
        dialog?.window?.attributes?.let {
            it.dimAmount = 0.0f
            dialog?.window?.attributes = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
        loadingView = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)
        anim = AnimationUtils.loadAnimation(context, R.anim.vc_view_rotation_self)
        anim.interpolator = LinearInterpolator()
        configureDialog()
        titleView?.text = title
    }

    /**
     * Sets the window full screen, hides the navigation bar in sticky immersive mode, then applies
     * cancelOnTouchOutside; with no dialog it does nothing.
     */
    fun configureDialog() {
        dialog?.window?.let { window ->
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // 全屏沉浸，隐藏导航栏
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (creating) {
            tv.athena.klog.api.KLog.w(TAG, "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }
        // Committing after state is saved or on a destroyed manager throws, so the show is skipped
        // instead.
        if (manager.isStateSaved || manager.isDestroyed) {
            tv.athena.klog.api.KLog.w(TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
            return
        }
        // An already added instance is re-shown if its dialog still exists; otherwise the stale
        // entry is removed and a fresh show follows.
        if (this.isAdded || manager.fragments.contains(this)) {
            if (dialog != null) {
                manager.beginTransaction().show(this).commit()
                tv.athena.klog.api.KLog.i(TAG, "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                return
            }
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            tv.athena.klog.api.KLog.i(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }
        try {
            tv.athena.klog.api.KLog.i(TAG, "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            super.show(manager, tag)
            // Flags change only after super.show succeeds; a failure leaves them as they were and
            // is rethrown to the caller.
            creating = true
            showing = true
        } catch (e: Throwable) {
            tv.athena.klog.api.KLog.e(TAG, "loading dialog super.show failed:$e")
            throw e
        }

    }

    interface OnCloseListener {
        fun onClosed(fragment: LoadingDialogFragment)
    }

    /**
     * onShown comes from showLoading and onDismiss only from hide, not from other dismissals.
     */
    interface LoadingCallback {
        fun onShown()
        fun onDismiss()
    }

    companion object {

        private const val TAG = "LoadingFragment"

    }
}
