/*
 * Gives fragments based on BaseLoadingFragment the same request-and-callback flow as the
 * permission base activity. Requests are made through the fragment, so results come back to this
 * fragment's onRequestPermissionsResult. That method passes them to the fragment's own
 * PermissionDelegate, using the host activity as the Context.
 */
package com.ai.fly.common.permission

import app.base.ui.BaseLoadingFragment

abstract class PermissionBaseDialogFragment : BaseLoadingFragment() {
    val mPermissionDelegate by lazy {
        PermissionDelegate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 请求权限
     */
    fun requestPermission(
        permission: Array<String>,
        requestCode: Int,
        grantedCallback: Runnable?,
        deniedCallback: Runnable?
    ) {
        mPermissionDelegate.requestPermissionsForFragment(this, permission, requestCode, grantedCallback, deniedCallback)
    }

    /**
     * 显示询问去设置界面
     *
     * @param content 显示文字（申请什么权限详情说明）
     */
    fun showPermissionDialog(content: String) {
        // Does nothing while the fragment is not attached to an activity.
        activity?.let {
            PermissionDelegate.showPermissionDialog(it, content)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the fragment has no activity at this point, the pending entry is kept and neither
        // callback runs.
        activity?.let {
            mPermissionDelegate.handlePermissionResult(it, requestCode)
        }
    }
}
