/*
 * Base class for fragments that request runtime permissions. Each instance lazily creates one
 * PermissionDelegate and forwards every permission result to it together with the host activity. A
 * result that arrives while getActivity returns null is not forwarded.
 */
package com.ui.fragment

import app.fragment.AbstractViewFragment
import com.ui.PermissionDelegate

abstract class PermissionBaseFragment : AbstractViewFragment() {

    val mPermissionDelegate: PermissionDelegate by lazy { PermissionDelegate() }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        getActivity()?.let { mPermissionDelegate.dispatchResult(it, requestCode) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
