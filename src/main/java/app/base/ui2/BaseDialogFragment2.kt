/*
 * Base dialog fragment that supplies LoadingOverlay as its loading view. It shows itself by adding
 * to the FragmentManager in its own transaction, not through the superclass show.
 */
package app.base.ui2

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.base.ui.LoadingView
import ui.loading.LoadingOverlay
import com.ai.fly.common.permission.PermissionBaseDialogFragment

abstract class BaseDialogFragment2 : PermissionBaseDialogFragment(){

    override fun createLoadingView(): LoadingView {
        // The non-null assertion throws when the fragment is not attached to an Activity.
        return LoadingOverlay(this@BaseDialogFragment2.getActivity()!!)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        // A plain commit throws IllegalStateException if the FragmentManager has already saved its
        // state.
        ft.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
