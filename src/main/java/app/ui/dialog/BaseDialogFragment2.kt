/*
 * Wraps DialogFragment showing and dismissing with guards so bad lifecycle timing is logged
 * instead of thrown. show refuses while an earlier show is still waiting for its view, and also
 * when the manager has saved state or is destroyed. It re-shows or removes an instance that is
 * already added, and catches failures. isCreating runs from a successful super.show until
 * onViewCreated, onDestroyView or onDetach. isShowing runs from a successful show until a dismiss,
 * onDestroyView or onDetach. The Sly subscription lasts from onViewCreated to onDestroyView.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.yy.mobile.util.log.MLog
import tv.athena.core.sly.Sly

/**
 * @Description Base dialog fragment.
 */
open class BaseDialogFragment2 : DialogFragment() {
    private var isCreating = false
    var isShowing = false
        private set

    /**
     * Uses the given fragment's child manager, so the dialog belongs to that fragment; if the
     * fragment is not attached, the resulting exception is logged.
     */
    fun show(fragment: Fragment, tag: String) {
        try {
            var fragmentManager = fragment.childFragmentManager
            show(fragmentManager, tag)
        } catch (ex: Exception) {
            MLog.error("BaseDialogFragment", "Dialog show failed:$ex")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // isCreating is true between super.show and onViewCreated, so a second show in that window
        // is ignored.
        if (isCreating) {
            MLog.warn("BaseDialogFragment", "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }
        // A commit after state is saved would throw, so the call returns without showing.
        if (manager.isStateSaved || manager.isDestroyed) {
            MLog.warn("BaseDialogFragment", "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
            return
        }
        // An instance that is already added is unhidden if its dialog exists. Otherwise commitNow
        // removes it at once, so super.show below can add it again.
        if (isAdded || manager.fragments.contains(this)) {
            if (dialog != null) {
                manager.beginTransaction().show(this).commit()
                MLog.info("BaseDialogFragment", "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                return
            } else {
                manager.beginTransaction().remove(this).commitNow()
                MLog.info("BaseDialogFragment", "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
            }
        }
        try {
            MLog.info("BaseDialogFragment", "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            // super.show commits asynchronously, so the view does not exist yet. The flags are set
            // only after it returns, so a throw leaves them unchanged.
            super.show(manager, tag)
            isCreating = true
            isShowing = true
        } catch (th: Throwable) {
            MLog.info("BaseDialogFragment", "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismiss() {
        try {
            // isShowing is cleared before the call, so it reads false even if the dismissal
            // throws. dismiss also allows state loss instead of throwing.
            isShowing = false
            super.dismissAllowingStateLoss()
        } catch (error: Throwable) {
            MLog.info("BaseDialogFragment", "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            isShowing = false
            super.dismissAllowingStateLoss()
        } catch (th: Throwable) {
            MLog.info("BaseDialogFragment", "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCreating = false
        // Pairs with unSubscribe in onDestroyView, so events arrive only while the view exists.
        Sly.subscribe(this)
        MLog.info("BaseDialogFragment", "onViewCreated created!!")
    }

    override fun onDestroyView() {
        Sly.unSubscribe(this)
        super.onDestroyView()
        isCreating = false
        isShowing = false
        MLog.info("BaseDialogFragment", "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MLog.debug("BaseDialogFragment", "onAttach! ")
    }

    override fun onDetach() {
        super.onDetach()
        // Also resets both flags here in case the fragment detaches without the view being
        // destroyed.
        isCreating = false
        isShowing = false
        MLog.debug("BaseDialogFragment", "onDetach! ")
    }

    companion object
}
