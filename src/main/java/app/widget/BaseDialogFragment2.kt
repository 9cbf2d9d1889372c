/*
 * Wraps DialogFragment so that repeated or badly timed show and dismiss calls are logged instead
 * of crashing. Two flags track state: creating runs from a successful show until the view is
 * created or destroyed, and showing runs from a successful show until a dismiss, view destruction
 * or detach. show refuses while an earlier show is still building its view, or while the manager
 * has saved or destroyed state. It re-shows an instance that is already added and still has a
 * dialog, and removes one whose dialog is gone before adding it again.
 */
package app.widget

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import tv.athena.klog.api.KLog

open class BaseDialogFragment2 : DialogFragment() {

    private var creating: Boolean = false
    private var showing: Boolean = false

    /**
     * Calls super.dismissAllowingStateLoss, not this class's override. showing is cleared first,
     * so it reads false even if the dismissal throws.
     */
    override fun dismiss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (th: Throwable) {
            KLog.i("VeBaseDialogFragment", "Dismiss Error! Dismiss now Hash: %d TAG:%s", this.hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (th: Throwable) {
            KLog.i("VeBaseDialogFragment", "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", this.hashCode(), tag)
        }
    }

    /**
     * Reports the flag, not the dialog window's real visibility.
     */
    fun isShowing(): Boolean {
        return showing
    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        showing = false
        KLog.i("VeBaseDialogFragment", "Dialog had destroyed! Hash: %d TAG:%s", this.hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        KLog.d("VeBaseDialogFragment", "onDetach! ")
    }

    /**
     * Clearing creating here lets show run again once the pending transaction has built the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
    }

    fun show(fragment: Fragment, tag: String) {
        try {
            show(fragment.childFragmentManager, tag)
        } catch (e: Exception) {
            KLog.e("VeBaseDialogFragment", "Dialog show failed:$e")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // super.show only commits a transaction, and the view is built later. A second show in
        // that gap returns here.
        if (creating) {
            KLog.w("VeBaseDialogFragment", "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }

        // Committing after state is saved throws, so such calls are dropped.
        if (manager.isStateSaved || manager.isDestroyed) {
            KLog.w("VeBaseDialogFragment", "Fragment Manager State Invalid!show now Hash: %d TAG:%s", this.hashCode(), tag)
            return
        }

        if (this.isAdded || manager.fragments.contains(this)) {
            if (dialog != null) {
                // An added instance that still has a dialog is shown again rather than added a
                // second time.
                manager.beginTransaction().show(this).commit()
                KLog.i("VeBaseDialogFragment", "Fragment had Added! show now Hash: %d TAG:%s", this.hashCode(), tag)
                return
            } else {
                // An added instance without a dialog is removed, then added anew by super.show
                // below.
                manager.beginTransaction().remove(this).commitAllowingStateLoss()
                KLog.i("VeBaseDialogFragment", "Remove pre destoryed dialog! show now Hash: %d TAG:%s", this.hashCode(), tag)
            }
        }


        try {
            KLog.i("VeBaseDialogFragment", "Start create View! Hash:%d TAG:%s", this.hashCode(), tag)
            super.show(manager, tag)
            // The flags are set only when super.show did not throw.
            creating = true
            showing = true
        } catch (th: Throwable) {
            KLog.i("VeBaseDialogFragment", "Remove pre destoryed dialog! show now Hash: %d TAG:%s", this.hashCode(), tag)
        }

    }

    companion object

}
