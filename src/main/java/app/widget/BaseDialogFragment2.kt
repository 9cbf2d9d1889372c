package app.widget

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import t.a.i.b.b_2

/**
 * Tracks its own showing state, and refuses a second show while an earlier one has not yet reached
 * onViewCreated.
 */
open class BaseDialogFragment2 : DialogFragment() {

    private var creating: Boolean = false
    private var showing: Boolean = false

    /**
     * Always takes the state-loss path, so it can run after the host has saved state. showing is
     * cleared before the call, so it stays false even when the call throws.
     */
    override fun dismiss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (th: Throwable) {
            b_2.j("VeBaseDialogFragment", "Dismiss Error! Dismiss now Hash: %d TAG:%s", this.hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (th: Throwable) {
            b_2.j("VeBaseDialogFragment", "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", this.hashCode(), tag)
        }
    }

    fun isShowing(): Boolean {
        return showing
    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        showing = false
        b_2.j("VeBaseDialogFragment", "Dialog had destroyed! Hash: %d TAG:%s", this.hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        b_2.a("VeBaseDialogFragment", "onDetach! ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
    }

    fun show(fragment: Fragment, tag: String) {
        try {
            show(fragment.childFragmentManager, tag)
        } catch (e: Exception) {
            b_2.c("VeBaseDialogFragment", "Dialog show failed:$e")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // This flag is set by show and cleared in onViewCreated, so a repeated show in that window
        // returns without doing anything.
        if (creating) {
            b_2.o("VeBaseDialogFragment", "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }

        if (manager.w0() || manager.q0()) {
            b_2.o("VeBaseDialogFragment", "Fragment Manager State Invalid!show now Hash: %d TAG:%s", this.hashCode(), tag)
            return
        }

        // If already attached with a live dialog, a transaction runs and show stops here. Without
        // a dialog, a different transaction runs first and the full show continues.
        if (this.isAdded || manager.h0().contains(this)) {
            if (dialog != null) {
                manager.i().y(this).i()
                b_2.j("VeBaseDialogFragment", "Fragment had Added! show now Hash: %d TAG:%s", this.hashCode(), tag)
                return
            } else {
                manager.i().r(this).j()
                b_2.j("VeBaseDialogFragment", "Remove pre destoryed dialog! show now Hash: %d TAG:%s", this.hashCode(), tag)
            }
        }


        try {
            b_2.j("VeBaseDialogFragment", "Start create View! Hash:%d TAG:%s", this.hashCode(), tag)
            super.show(manager, tag)
            // The flags are set only after super.show returns. If it throws, they keep their
            // previous values.
            creating = true
            showing = true
        } catch (th: Throwable) {
            b_2.j("VeBaseDialogFragment", "Remove pre destoryed dialog! show now Hash: %d TAG:%s", this.hashCode(), tag)
        }

    }

    companion object

}
